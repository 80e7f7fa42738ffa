/*
 * Sets a ScanGatheringActivity's mAppCache field directly to the given MerchantInfoManager; no
 * check is made, so a null argument is stored unchanged.
 */
package app.ui.injection.gathering;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.gathering.ScanGatheringActivity;

public final class ScanGatheringActivityMembersInjector {

  public static void injectAppCache(ScanGatheringActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
