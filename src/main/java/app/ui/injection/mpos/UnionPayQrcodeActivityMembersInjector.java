/*
 * Writes the given MerchantInfoManager straight into a UnionPayQrcodeActivity's mAppCache field;
 * null is stored unchanged and nothing is validated.
 */
package app.ui.injection.mpos;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeActivity;

public final class UnionPayQrcodeActivityMembersInjector {

  public static void injectAppCache(UnionPayQrcodeActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
