/*
 * Log adapter that accepts every priority and tag and passes each message unchanged to a
 * FormatStrategy, by default one built from CsvFormatStrategy's builder.
 */
package com.dalvonor.mob.core.log.library.logger;

public class DefaultLogAdapter implements LogAdapter {
    private final FormatStrategy strategy;

    public DefaultLogAdapter() {
        this.strategy = CsvFormatStrategy.newBuilder().build();
    }

    public DefaultLogAdapter(FormatStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        strategy.log(priority, tag, message);
    }
}
