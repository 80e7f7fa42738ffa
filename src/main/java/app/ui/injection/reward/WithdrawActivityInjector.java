package app.ui.injection.reward;

import com.galbevo.trade.ui.reward.WithdrawActivity;

/**
 * The screen (app.ui.injection.InjectActivity) casts its component to this type, then calls inject.
 */
public interface WithdrawActivityInjector {

    void inject(WithdrawActivity activity);

}
