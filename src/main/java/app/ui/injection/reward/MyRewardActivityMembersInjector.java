package app.ui.injection.reward;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.trade.ui.reward.MyRewardActivity;

public final class MyRewardActivityMembersInjector {

  /**
   * Assigns mAppCache directly; a null argument is stored as null.
   */
  public static void injectAppCache(MyRewardActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
