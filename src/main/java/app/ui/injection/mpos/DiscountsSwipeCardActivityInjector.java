/*
 * Declares the single inject call that supplies a DiscountsSwipeCardActivity's dependencies.
 */
package app.ui.injection.mpos;

import com.galbevo.trade.ui.mpos.DiscountsSwipeCardActivity;

public interface DiscountsSwipeCardActivityInjector {
    
    void inject(DiscountsSwipeCardActivity discountsSwipeCardActivity);
    
}
