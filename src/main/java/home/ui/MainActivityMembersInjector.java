package home.ui;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

public final class MainActivityMembersInjector {

  public static void injectModule(MainActivity instance, MainModule module) {
    instance.mModule = module;
  }

  /**
   * Assigns mAppCache directly; a null argument is stored as null.
   */
  public static void injectAppCache(MainActivity instance, MerchantInfoManager appCache) {
    instance.mAppCache = appCache;
  }
}
