/*
 * Assigns the given MerchantInfoManager to a QuotaRateActivity's mAppCache field as is, so a null
 * argument is stored unchanged.
 */
package app.ui.injection;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.QuotaRateActivity;

public final class QuotaRateActivityMembersInjector {

  public static void injectAppCache(QuotaRateActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
