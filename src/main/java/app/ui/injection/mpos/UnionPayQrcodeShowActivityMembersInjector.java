/*
 * Sets a UnionPayQrcodeShowActivity's appCache field directly to the given MerchantInfoManager; no
 * check is made, so a null argument is stored unchanged.
 */
package app.ui.injection.mpos;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeShowActivity;

public final class UnionPayQrcodeShowActivityMembersInjector {

  public static void injectAppCache(UnionPayQrcodeShowActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
