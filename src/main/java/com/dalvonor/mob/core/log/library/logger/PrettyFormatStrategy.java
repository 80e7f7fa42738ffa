/*
 * Sends each message to the LogStrategy one line at a time between box-drawing borders. By default
 * the strategy is LogcatLogStrategy. The builder tag is joined with the once-only tag in the same
 * way for every line of the box.
 */
package com.dalvonor.mob.core.log.library.logger;

/**
 * Draws a border around each message, with the thread's name on top, and hands it to logcat line
 * by line; long messages go in chunks of 4000 characters, under logcat's limit for one entry.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    private static final int CHUNK_SIZE = 4000;
    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String HORIZONTAL_LINE = "│ ";

    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        logStrategy = builder.logStrategy;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // For example, tag PRETTY_LOGGER with once-only tag Net gives PRETTY_LOGGER-Net. A null or
        // empty once-only tag leaves the base tag.
        String fullTag = onceOnlyTag == null || onceOnlyTag.isEmpty() ? tag : tag + "-" + onceOnlyTag;
        logStrategy.log(priority, fullTag, TOP_BORDER);
        logStrategy.log(priority, fullTag, HORIZONTAL_LINE + "Thread: " + Thread.currentThread().getName());
        logStrategy.log(priority, fullTag, MIDDLE_BORDER);
        String text = message;
        // The text is cut into 4000-character pieces first, and each piece is then split on line
        // breaks. A line that crosses a piece boundary therefore comes out as two lines. A
        // 9000-character message without breaks gives lines of 4000, 4000 and 1000 characters. An
        // empty message logs only the borders.
        while (!text.isEmpty()) {
            int end = Math.min(text.length(), CHUNK_SIZE);
            for (String line : text.substring(0, end).split(System.getProperty("line.separator"))) {
                logStrategy.log(priority, fullTag, HORIZONTAL_LINE + line);
            }
            text = text.substring(end);
        }
        logStrategy.log(priority, fullTag, BOTTOM_BORDER);
    }

    public static final class Builder {
        LogStrategy logStrategy;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public PrettyFormatStrategy build() {
            if (logStrategy == null) {
                logStrategy = new LogcatLogStrategy();
            }
            return new PrettyFormatStrategy(this);
        }
    }
}
