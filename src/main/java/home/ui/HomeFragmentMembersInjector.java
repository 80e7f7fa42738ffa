package home.ui;

import app.merchant.info.MerchantInfoManager;

public final class HomeFragmentMembersInjector {

  /**
   * Gives the fragment the presenter its module builds.
   */
  public static void injectPresenter(HomeFragment instance, HomeFragmentModule module) {
    instance.mPresenter = module.providePresenter();
  }

  /**
   * Assigns mAppCache directly; a null argument is stored as null.
   */
  public static void injectAppCache(HomeFragment instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
