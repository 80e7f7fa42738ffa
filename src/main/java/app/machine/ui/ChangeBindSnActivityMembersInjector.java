/*
 * Stores the given MerchantInfoManager straight into a ChangeBindSnActivity's appCache field.
 */
package app.machine.ui;

import app.merchant.info.MerchantInfoManager;
import com.galbevo.machine.ui.ChangeBindSnActivity;

public final class ChangeBindSnActivityMembersInjector {

  public static void injectAppCache(ChangeBindSnActivity instance, MerchantInfoManager appCache) {
    // A null argument is stored as null.
    instance.appCache = appCache;
  }
}
