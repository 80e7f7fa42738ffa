/*
 * Declares the single inject call that supplies a ScanGatheringActivity's dependencies.
 */
package app.ui.injection.gathering;

import com.galbevo.trade.ui.gathering.ScanGatheringActivity;

public interface ScanGatheringActivityInjector {
    
    void inject(ScanGatheringActivity scanGatheringActivity);
    
}
