/*
 * Declares the single inject call that supplies a UnionPayQrcodeShowActivity's dependencies.
 */
package app.ui.injection.mpos;

import com.galbevo.trade.ui.mpos.UnionPayQrcodeShowActivity;

public interface UnionPayQrcodeShowActivityInjector {
    
    void inject(UnionPayQrcodeShowActivity unionPayQrcodeShowActivity);
    
}
