/*
 * Copies the given MerchantInfoManager into SettingFragment's mAppCache field, with no null check.
 */
package app.ui.setting;

import app.merchant.info.MerchantInfoManager;

public final class SettingFragmentMembersInjector {

  public static void injectAppCache(SettingFragment instance, MerchantInfoManager mAppCache) {
    instance.mAppCache = mAppCache;
  }
}
