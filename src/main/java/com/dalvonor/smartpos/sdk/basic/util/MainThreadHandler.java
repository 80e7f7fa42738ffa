/*
 * Holds one process-wide Handler bound to the main looper. runOnMainThread runs a task inline when
 * the caller is already on the main thread; otherwise it posts the task to that handler and
 * returns before the task runs.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler extends Handler {

    private static final MainThreadHandler mainHandler =
            new MainThreadHandler(Looper.getMainLooper());

    public MainThreadHandler(Looper looper) {
        super(looper);
    }

    public static Looper getMainLooperFrom(Context context) {
        Looper looper = null;
        // Falls back to the process main looper when the context is null or returns no looper.
        if (context != null) {
            looper = context.getMainLooper();
        }
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        return looper;
    }

    public static MainThreadHandler getInstance() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
