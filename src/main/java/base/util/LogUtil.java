/*
 * Forwards debug messages to the Logger library; log attaches a one-shot tag first.
 */
package base.util;

import com.orhanobut.logger.Logger;

/**
 * The app's debug log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void log(String tag, String msg) {
        Logger.t(tag).d(msg);
    }
}
