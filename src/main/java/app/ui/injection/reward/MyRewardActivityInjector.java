package app.ui.injection.reward;

import com.galbevo.trade.ui.reward.MyRewardActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then calls inject.
 */
public interface MyRewardActivityInjector {

    void inject(MyRewardActivity activity);

}
