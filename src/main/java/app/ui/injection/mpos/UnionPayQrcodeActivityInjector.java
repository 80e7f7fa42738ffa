/*
 * Declares the single inject call that supplies a UnionPayQrcodeActivity's dependencies.
 */
package app.ui.injection.mpos;

import com.galbevo.trade.ui.mpos.UnionPayQrcodeActivity;

public interface UnionPayQrcodeActivityInjector {
    
    void inject(UnionPayQrcodeActivity unionPayQrcodeActivity);
    
}
