package base.util;

/**
 * Converts a GCJ-02 position (the location SDK's) to BD-09 (the one the backend keeps), as
 * {latitude, longitude}.
 */
public final class CoordinateUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordinateUtil() {
    }

    public static double[] convertCoordinate(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
