package app.device;

import android.os.Build;

/**
 * Checks of the host terminal's model, by Build.MODEL.
 */
public class DeviceModel {

    public static boolean isSm40a() {
        return "SM40A".equals(Build.MODEL);
    }

    public static boolean isSm41() {
        return "SM41".equals(Build.MODEL);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** A terminal whose reader is built in and reached over its UART; SM40A has its own check. */
    public static boolean isBuiltInModel() {
        return isSm41();
    }

    /** No other terminal with an embedded reader is known to this build. */
    public static boolean isEmbeddedModel() {
        return false;
    }
}
