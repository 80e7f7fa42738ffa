package com.dalvonor.mob.core.log;

import com.dalvonor.mob.core.log.library.logger.DefaultLogAdapter;
import com.dalvonor.mob.core.log.library.logger.LoggerPrinter;
import com.dalvonor.mob.core.log.library.logger.Printer;

/**
 * The SDK's file log: messages go through the CSV adapter into the rolling logs_N.csv files while
 * LogMode's "out" mode is on (it is off until the SDK sets it).
 */
public final class LogCat {

    private static final Printer printer = new LoggerPrinter();

    private LogCat() {
    }

    public static Printer t(String tag) {
        return printer.t(tag);
    }

    public static Cat.Biz biz(String bizId) {
        return new Cat.Biz(printer, bizId);
    }

    public static void e(String message) {
        printer.e(message);
    }

    public static void e(String tag, Throwable throwable) {
        printer.t(tag).e(throwable, tag);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    static synchronized void setEnabled(boolean enabled) {
        printer.clearLogAdapters();
        if (enabled) {
            printer.addAdapter(new DefaultLogAdapter());
        }
    }
}
