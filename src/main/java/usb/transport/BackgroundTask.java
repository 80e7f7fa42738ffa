/*
 * Runs a unit of work once on whatever thread calls run, then passes control to the main looper: a
 * message to one shared static handler calls onComplete there. The atomic state moves from 1 to 2
 * on the first run, so running the same instance again does nothing. The handler then sets the
 * state to 4.
 */
package usb.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask implements Runnable {
    private static MainHandler MAIN_HANDLER = new MainHandler(Looper.getMainLooper());

    private AtomicInteger state = new AtomicInteger(1);// STATE_INIT

    public boolean isFinished() {
        return this.state.get() == 8;
    }

    public static void postToMain(Runnable task) {
        MAIN_HANDLER.post(task);
    }

    public static void cancelPending() {
        // Passing null drops every queued message and posted runnable of the shared handler, for
        // all tasks at once.
        MAIN_HANDLER.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        if (state.compareAndSet(1, 2)) {
            Thread.currentThread();
            doWork();
            MAIN_HANDLER.obtainMessage(1, this).sendToTarget();
        }
    }

    public abstract void doWork();

    public abstract void onComplete(boolean finished);

    public static class MainHandler extends Handler {


        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BackgroundTask task = (BackgroundTask) msg.obj;
            if (msg.what == 1) {
                boolean res = task.isFinished();
                task.state.set(4);// STATE_COMPLETE
                task.onComplete(res);
            }
        }
    }
}
