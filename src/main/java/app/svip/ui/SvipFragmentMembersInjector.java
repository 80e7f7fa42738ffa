/*
 * Stores the given MerchantInfoManager directly in SvipFragment's mAppCache, null included.
 */
package app.svip.ui;

import app.merchant.info.MerchantInfoManager;

public final class SvipFragmentMembersInjector {

  public static void injectAppCache(SvipFragment instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
