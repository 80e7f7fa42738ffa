/*
 * Sets a QrcodeGatheringActivity's appCache field directly to the given MerchantInfoManager; no
 * check is made, so a null argument is stored unchanged.
 */
package app.ui.injection.gathering;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.gathering.QrcodeGatheringActivity;

public final class QrcodeGatheringActivityMembersInjector {

  public static void injectAppCache(QrcodeGatheringActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
