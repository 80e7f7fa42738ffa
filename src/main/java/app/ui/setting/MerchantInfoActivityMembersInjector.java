/*
 * Stores the given MerchantInfoManager in MerchantInfoActivity's appCache field without any check,
 * so a null argument leaves the field null.
 */
package app.ui.setting;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.kuaiqianbiz.ui.my.MerchantInfoActivity;

public final class MerchantInfoActivityMembersInjector {

  public static void injectAppCache(MerchantInfoActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
