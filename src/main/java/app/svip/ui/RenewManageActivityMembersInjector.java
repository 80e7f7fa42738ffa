/*
 * Assigns the given MerchantInfoManager to a RenewManageActivity's appCache field directly,
 * storing null as null.
 */
package app.svip.ui;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;

public final class RenewManageActivityMembersInjector {

  public static void injectAppCache(RenewManageActivity instance, MerchantInfoManager appCache) {
    instance.appCache = appCache;
  }
}
