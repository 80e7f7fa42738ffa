/*
 * Member-injection helper that assigns the given MerchantInfoManager to ModifyCardActivity's
 * merchantInfoManager field.
 */
package app.auth.di.settlement;

import app.merchant.info.MerchantInfoManager;

import com.galbevo.auth.ui.settlement.ModifyCardActivity;

public final class ModifyCardModule {

    public static void injectMerchantInfoManager(ModifyCardActivity activity, MerchantInfoManager merchantInfoManager) {
        activity.merchantInfoManager = merchantInfoManager;
    }
}
