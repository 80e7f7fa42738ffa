/*
 * Declares the single inject call that supplies a SwipeCardActivity's dependencies.
 */
package app.ui.injection.mpos;

import com.galbevo.trade.ui.mpos.SwipeCardActivity;

public interface SwipeCardActivityInjector {
    
    void inject(SwipeCardActivity swipeCardActivity);
    
}
