package app.ble;

import android.util.Log;

/**
 * Logcat facade of the reader drivers. debug and verbose lines appear only once debugEnabled is
 * set (PosClient.enableDebug); info and error lines always do.
 */
public class BleLog {
    public static boolean debugEnabled = false;

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
