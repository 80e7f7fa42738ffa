/*
 * Shows short toasts through the application context and drops null or empty messages. Every alias
 * ends in show. Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package base.util;

import android.widget.Toast;

import base.core.AppContext;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void show(String msg, int duration) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        Toast.makeText(AppContext.getInstance(), msg, duration).show();
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showMessage(String msg) {
        show(msg);
    }
}
