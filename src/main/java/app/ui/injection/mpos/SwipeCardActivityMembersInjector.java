/*
 * Writes the given MerchantInfoManager straight into a SwipeCardActivity's appCache field; null is
 * stored unchanged and nothing is validated.
 */
package app.ui.injection.mpos;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.mpos.SwipeCardActivity;

public final class SwipeCardActivityMembersInjector {

  public static void injectAppCache(SwipeCardActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
