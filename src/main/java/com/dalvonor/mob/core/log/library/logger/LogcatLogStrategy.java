/*
 * Writes each line straight to logcat through Log.println with its priority and tag.
 */
package com.dalvonor.mob.core.log.library.logger;

import android.util.Log;

public class LogcatLogStrategy implements LogStrategy {

    public LogcatLogStrategy() {
    }

    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
