/*
 * Supplies the shared MerchantInfoManager as a Dagger-style provider. Preconditions.checkNotNull
 * throws a NullPointerException with the given message if the holder returns null.
 */
package app.merchant.inject;

import app.merchant.info.MerchantInfoManager;

import dagger.internal.Preconditions;

public final class MerchantManagerModule {

    public static MerchantInfoManager provideMerchantManager() {
        MerchantInfoManager manager = MerchantManagerHolder.INSTANCE.getManager();
        Preconditions.checkNotNull(manager, "Cannot return null from a non-@Nullable @Provides method");
        return manager;
    }
}
