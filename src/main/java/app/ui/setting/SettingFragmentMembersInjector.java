package app.ui.setting;

import app.merchant.info.MerchantInfoManager;

public final class SettingFragmentMembersInjector {

  public static void injectPresenter(SettingFragment instance, MerchantInfoManager mAppCache) {
    instance.mAppCache = mAppCache;
  }
}
