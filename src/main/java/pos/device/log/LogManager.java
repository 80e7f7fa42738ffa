/*
 * Sends log lines to logcat and, when logWriter is set, also to a file with a level and timestamp
 * prefix. getLogger hands out DelegatingLogger instances that check the static factory on every
 * call, so a LoggerFactory installed after loggers exist still takes effect; without one they fall
 * back to LogcatLogger. The lock guards that factory check, and timeFormat is locked separately
 * because SimpleDateFormat is not thread-safe.
 */
package pos.device.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志管理
 */
public class LogManager {
    /**
     * When this is null, write drops file output without error; this class never flushes or closes
     * it.
     */
    public static FileWriter logWriter;

    public static Object lock = new Object();

    public static LoggerFactory factory;

    static {
        new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault());
    }

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss.SSS");

    public static Object getLock() {
        return lock;
    }

    public static LoggerFactory getFactory() {
        return factory;
    }

    public static void write(String level, String log) {
        if (logWriter != null) {
            try {
                String time;
                synchronized (timeFormat) {
                    time = timeFormat.format(new Date());
                }
                // Produces lines such as "I: 09:05:03.042: started\r\n"; an IOException is
                // printed, not thrown, so logging never fails the caller.
                logWriter.write(level + ": " + time + ": " + log + "\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static final Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getName());
    }

    public static final Logger getLogger(String tag) {
        // Makes a new wrapper on each call; the delegate is resolved lazily on first use.
        return new DelegatingLogger(tag);
    }

    public static class LogcatLogger implements Logger {
        public String tag;

        public LogcatLogger(String tag) {
            this.tag = tag;
        }

        @Override
        public void info(String info) {
            Log.i(tag, info);
            LogManager.write("I", info);
        }

        @Override
        public void error(String info, Throwable t) {
            Log.e(tag, info, t);
            // The throwable reaches logcat only; the file gets just the message.
            LogManager.write("E", info);
        }
    }

    public static class DelegatingLogger implements Logger {
        public Logger delegate = null;
        public LoggerFactory factory = null;
        public String tag;

        public DelegatingLogger(String tag) {
            super();
            this.tag = tag;
        }

        /**
         * Swaps the delegate only when the global factory is non-null and differs from the cached
         * one, so resetting it to null keeps the old delegate; if createLogger returns null,
         * logging falls back to logcat.
         */
        public final Logger resolveDelegate() {
            boolean updated = false;

            synchronized (LogManager.getLock()) {
                if ((factory != LogManager.getFactory())
                        && (LogManager.getFactory() != null)) {
                    updated = true;
                    this.factory = LogManager.getFactory();
                }
            }

            if (updated) {
                if (factory != null) {
                    delegate = factory.createLogger(tag);
                }
            }

            if (delegate == null) {
                delegate = new LogcatLogger(tag);
            }

            return delegate;
        }

        @Override
        public void info(String info) {
            resolveDelegate().info(info);
        }

        @Override
        public void error(String info, Throwable t) {
            resolveDelegate().error(info, t);
        }
    }
}
