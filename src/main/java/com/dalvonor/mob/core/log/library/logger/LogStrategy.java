/*
 * Last output step for a log line, given its priority, tag and message.
 */
package com.dalvonor.mob.core.log.library.logger;

public interface LogStrategy {

    void log(int priority, String tag, String message);
}
