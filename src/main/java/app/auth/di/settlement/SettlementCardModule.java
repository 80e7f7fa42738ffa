/*
 * Stores the given MerchantInfoManager in SettlementCardActivity's mAppCache field, the member
 * this activity injects.
 */
package app.auth.di.settlement;

import app.merchant.info.MerchantInfoManager;

import com.galbevo.auth.ui.settlement.SettlementCardActivity;

public final class SettlementCardModule {

    public static void injectAppCache(SettlementCardActivity activity, MerchantInfoManager merchantInfoManager) {
        activity.mAppCache = merchantInfoManager;
    }
}
