package com.dalvonor.mob.core.log;

import com.dalvonor.mob.core.log.library.logger.LoggerPrinter;
import com.dalvonor.mob.core.log.library.logger.PrettyLogAdapter;
import com.dalvonor.mob.core.log.library.logger.Printer;

/**
 * The SDK's console log: messages go to logcat through the pretty adapter while LogMode's "in"
 * mode is on (it is until the SDK sets it).
 */
public final class Cat {

    private static final Printer printer = new LoggerPrinter();

    static {
        printer.addAdapter(new PrettyLogAdapter());
    }

    private Cat() {
    }

    public static Printer t(String tag) {
        return printer.t(tag);
    }

    /**
     * Tags the next message with the business id (a request or order id) before the tag.
     */
    public static Biz biz(String bizId) {
        return new Biz(printer, bizId);
    }

    public static void e(String message) {
        printer.e(message);
    }

    static void setEnabled(boolean enabled) {
        printer.clearLogAdapters();
        if (enabled) {
            printer.addAdapter(new PrettyLogAdapter());
        }
    }

    public static final class Biz {
        private final Printer printer;
        private final String bizId;

        Biz(Printer printer, String bizId) {
            this.printer = printer;
            this.bizId = bizId;
        }

        public Printer t(String tag) {
            return printer.t(bizId + "|" + tag);
        }
    }
}
