package com.dalvonor.mpos.porting.trendit.common;

import android.util.Log;

/** The SDK's log, with "{}" placeholders filled in order by the arguments. */
public class LogUtils {

    private static final String TAG = "mposlib";

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void trace(String msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            sb.append(msg, from, at).append(arg instanceof byte[] ? ByteUtils.byteArray2HexString((byte[]) arg) : arg);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
