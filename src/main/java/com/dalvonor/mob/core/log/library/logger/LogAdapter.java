/*
 * Pluggable log output that offers a filter query by priority and tag, plus a write call.
 */
package com.dalvonor.mob.core.log.library.logger;

public interface LogAdapter {

    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}
