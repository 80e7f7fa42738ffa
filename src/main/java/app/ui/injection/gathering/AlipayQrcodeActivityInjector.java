/*
 * Declares the one inject call that supplies an AlipayQrcodeActivity's dependencies.
 */
package app.ui.injection.gathering;

import com.galbevo.trade.ui.gathering.AlipayQrcodeActivity;

public interface AlipayQrcodeActivityInjector {
    
    void inject(AlipayQrcodeActivity alipayQrcodeActivity);
    
}
