/*
 * Writes the given MerchantInfoManager straight into an AlipayQrcodeActivity's appCache field;
 * null is stored unchanged and nothing else is touched.
 */
package app.ui.injection.gathering;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.gathering.AlipayQrcodeActivity;

public final class AlipayQrcodeActivityMembersInjector {

  public static void injectAppCache(AlipayQrcodeActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
