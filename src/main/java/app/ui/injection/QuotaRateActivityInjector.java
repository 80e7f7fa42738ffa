/*
 * Declares the one inject call that supplies a QuotaRateActivity's dependencies.
 */
package app.ui.injection;

import com.galbevo.trade.ui.QuotaRateActivity;

public interface QuotaRateActivityInjector {
    
    void inject(QuotaRateActivity quotaRateActivity);
    
}
