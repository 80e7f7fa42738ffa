/*
 * Static entry point that forwards every call to one shared Printer, which starts as a
 * LoggerPrinter. setPrinter replaces it for all later calls, so each adapter added with addAdapter
 * attaches to whichever printer is current at that moment.
 */
package com.dalvonor.mob.core.log.library.logger;

public final class Logger {
    /**
     * These priority values equal the android.util.Log levels, so LogcatLogStrategy can pass them
     * straight to Log.println.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;


    private static Printer printer = new LoggerPrinter();

    /**
     * Private so the class is used only through its static methods.
     */
    private Logger() {
    }

    public static Printer tag(String tag) {
        return printer.t(tag);
    }

    public static void clear() {
        printer.clearLogAdapters();
    }

    public static void log(int priority, String tag, String message, Throwable throwable) {
        printer.log(priority, tag, message, throwable);
    }

    public static void addAdapter(LogAdapter adapter) {
        printer.addAdapter(adapter);
    }

    public static void setPrinter(Printer newPrinter) {
        printer = newPrinter;
    }

    public static void debug(Object object) {
        printer.d(object);
    }

    public static void debug(String message, Object... args) {
        printer.d(message, args);
    }

    public static void error(Throwable throwable, String message, Object... args) {
        printer.e(throwable, message, args);
    }

    public static void json(String json) {
        printer.json(json);
    }

    public static void error(String message, Object... args) {
        // The null Throwable cast picks the overload that takes a throwable and leaves that
        // throwable empty.
        printer.e((Throwable) null, message, args);
    }

    public static void xml(String xml) {
        printer.xml(xml);
    }

    public static void info(String message, Object... args) {
        printer.i(message, args);
    }

    public static void verbose(String message, Object... args) {
        printer.v(message, args);
    }

    public static void warn(String message, Object... args) {
        printer.w(message, args);
    }

    public static void wtf(String message, Object... args) {
        printer.wtf(message, args);
    }
}
