package app.ui.injection.reward;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.reward.WithdrawActivity;

public final class WithdrawActivityMembersInjector {

  /**
   * Assigns mAppCache directly; a null argument is stored as null.
   */
  public static void injectAppCache(WithdrawActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
