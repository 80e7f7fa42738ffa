package home.ui;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

/**
 * The main screen's module, built fresh for its MainActivity at each injection. The main screen
 * has no presenter of its own, so it provides nothing beyond that activity.
 */
public final class MainModule {

    public final MainActivity activity;

    public MainModule(MainActivity activity) {
        this.activity = activity;
    }
}
