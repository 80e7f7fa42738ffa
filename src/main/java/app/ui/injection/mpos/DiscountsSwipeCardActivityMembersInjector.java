/*
 * Sets a DiscountsSwipeCardActivity's mAppCache field directly to the given MerchantInfoManager;
 * no check is made, so a null argument is stored unchanged.
 */
package app.ui.injection.mpos;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.mpos.DiscountsSwipeCardActivity;

public final class DiscountsSwipeCardActivityMembersInjector {

  public static void injectAppCache(DiscountsSwipeCardActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
