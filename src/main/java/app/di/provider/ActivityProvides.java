package app.di.provider;

import android.app.Activity;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

/**
 * Gives the activity bound to an activity component as the screen type a module needs.
 */
public final class ActivityProvides {

    /**
     * Throws ClassCastException when the bound activity is not a MainActivity.
     */
    public static MainActivity provideMainActivity(Activity activity) {
        return (MainActivity) activity;
    }
}
