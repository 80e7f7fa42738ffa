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
}
