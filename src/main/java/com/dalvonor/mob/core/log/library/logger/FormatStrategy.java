/*
 * Formatting step that an adapter hands the priority, tag and message to.
 */
package com.dalvonor.mob.core.log.library.logger;

public interface FormatStrategy {

    void log(int priority, String tag, String message);
}
