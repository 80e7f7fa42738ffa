/*
 * Shows toasts from a resource id or a string, long by default or with a given duration. Every
 * overload leads to postToast, which hands the Toast call to MainThreadHandler.runOnMainThread.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvonor.mob.core.log.LogCat;

/**
 * 与Toast相关的工具类
 */
public class ToastUtils {
    public static void showToast(final Context context, final int stringResId) {
        showToastWithDuration(context, stringResId, Toast.LENGTH_LONG);
    }

    public static void showToastWithDuration(final Context context, final int stringResId, final int duration) {
        // The resource string is resolved here on the calling thread, so context must be non-null
        // even though postToast checks it later.
        postToast(context, context.getString(stringResId), duration);
    }

    public static void showToast(final Context context, final String msg) {
        postToast(context, msg, Toast.LENGTH_LONG);
    }

    private static void postToast(final Context context, final String msg, final int duration) {
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null context or message shows nothing, and runtime errors from Toast are
                    // logged rather than thrown.
                    if (context != null && msg != null) {
                        Toast.makeText(context, msg, duration).show();
                    }
                } catch (RuntimeException e) {
                    LogCat.e(e.toString());
                }
            }
        });
    }
}
