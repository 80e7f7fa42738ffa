/*
 * Builds one comma-separated line per message and passes it to a LogStrategy together with the
 * builder's fixed tag. Builder.build fills in a date format and a strategy when none was set. The
 * default strategy starts its own HandlerThread, so file writes run off the caller's thread. The
 * once-only tag that LoggerPrinter supplies is merged only into the tag column.
 */
package com.dalvonor.mob.core.log.library.logger;

import android.os.Environment;
import android.os.HandlerThread;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns each message into one CSV line (time in ms, readable time, level, tag, message) and hands
 * it to a LogStrategy; by default a HandlerLogStrategy whose FileLogHandler writes the rolling
 * logs_N.csv files under the external storage's "logger" folder.
 */
public class CsvFormatStrategy implements FormatStrategy {

    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String NEW_LINE_REPLACEMENT = " <br> ";
    private static final String SEPARATOR = ",";
    /**
     * 500 * 1024 = 512000 bytes, passed to FileLogHandler along with the folder.
     */
    private static final int MAX_BYTES = 500 * 1024;

    /**
     * One SimpleDateFormat is shared by every call. SimpleDateFormat is not thread-safe, so
     * concurrent log calls on one instance need to be serialized elsewhere.
     */
    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;
    private final String tag;

    private CsvFormatStrategy(Builder builder) {
        dateFormat = builder.dateFormat;
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        Date date = new Date();
        StringBuilder builder = new StringBuilder();
        builder.append(date.getTime());
        builder.append(SEPARATOR).append(dateFormat.format(date));
        builder.append(SEPARATOR).append(level(priority));
        // The tag column holds the builder tag alone, or the builder tag joined with the once-only
        // tag, as in PRETTY_LOGGER-Net.
        builder.append(SEPARATOR).append(onceOnlyTag == null || onceOnlyTag.isEmpty() ? tag : tag + "-" + onceOnlyTag);
        // Embedded line separators become " <br> " so each message stays on one CSV line.
        // replaceAll treats the separator as a regex, which is fine for "\n".
        if (message.contains(NEW_LINE)) {
            message = message.replaceAll(NEW_LINE, NEW_LINE_REPLACEMENT);
        }
        builder.append(SEPARATOR).append(message);
        builder.append(NEW_LINE);
        // The strategy gets the base tag, not the merged one. The merged tag appears only inside
        // the line, for example <ms>,<yyyy.MM.dd HH:mm:ss.SSS>,DEBUG,PRETTY_LOGGER-Net,text.
        logStrategy.log(priority, tag, builder.toString());
    }

    /**
     * Maps Logger's priority constants to the level column; any other number becomes UNKNOWN.
     */
    static String level(int priority) {
        switch (priority) {
            case Logger.VERBOSE:
                return "VERBOSE";
            case Logger.DEBUG:
                return "DEBUG";
            case Logger.INFO:
                return "INFO";
            case Logger.WARN:
                return "WARN";
            case Logger.ERROR:
                return "ERROR";
            case Logger.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    public static final class Builder {
        SimpleDateFormat dateFormat;
        LogStrategy logStrategy;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public CsvFormatStrategy build() {
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
            }
            if (logStrategy == null) {
                String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
                HandlerThread thread = new HandlerThread("AndroidFileLogger." + folder);
                // The thread is started and never quit, so its looper lives as long as the
                // process. Each build without a strategy starts another thread.
                thread.start();
                logStrategy = new HandlerLogStrategy(new HandlerLogStrategy.FileLogHandler(thread.getLooper(), folder, MAX_BYTES));
            }
            return new CsvFormatStrategy(this);
        }
    }
}
