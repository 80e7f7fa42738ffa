/*
 * Gives injection code a plain object through which to reach the single, lazily created
 * MerchantInfoManager.
 */
package app.merchant.inject;

import app.merchant.info.MerchantInfoManager;

public final class MerchantManagerHolder {

    public static final MerchantManagerHolder INSTANCE = new MerchantManagerHolder();

    public final MerchantInfoManager getManager() {
        return MerchantInfoManager.Companion.getInstance();
    }
}
