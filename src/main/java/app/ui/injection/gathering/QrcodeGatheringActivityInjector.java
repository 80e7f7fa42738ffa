/*
 * Declares the single inject call that supplies a QrcodeGatheringActivity's dependencies.
 */
package app.ui.injection.gathering;

import com.galbevo.trade.ui.gathering.QrcodeGatheringActivity;

public interface QrcodeGatheringActivityInjector {
    
    void inject(QrcodeGatheringActivity qrcodeGatheringActivity);
    
}
