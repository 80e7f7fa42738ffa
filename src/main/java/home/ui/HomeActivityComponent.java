package home.ui;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

/**
 * MainActivity casts its component to this type, then calls injectMainMembers.
 */
public interface HomeActivityComponent {

    void injectMainMembers(MainActivity activity);
}
