package handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper for work done on behalf of an Activity, which it holds weakly.
 */
public class ActivityHandler extends Handler {
    public final WeakReference<Activity> activity;

    public ActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }
}
