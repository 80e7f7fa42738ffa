/*
 * Stores the given MerchantInfoManager in ModifyPhoneActivity's appCache field without any check,
 * so a null argument leaves the field null.
 */
package app.ui.security;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.kuaiqianbiz.ui.security.ModifyPhoneActivity;

public final class ModifyPhoneActivityMembersInjector {

  public static void injectAppCache(ModifyPhoneActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
