/*
 * Member-injection helper that stores the supplied MerchantInfoManager in the activity's
 * merchantInfoManager field.
 */
package app.auth.di;

import app.merchant.info.MerchantInfoManager;

import com.galbevo.auth.ui.MerchantCardAuthActivity;

public final class MerchantCardAuthModule {

    public static void injectMerchantInfoManager(MerchantCardAuthActivity activity, MerchantInfoManager merchantInfoManager) {
        activity.merchantInfoManager = merchantInfoManager;
    }
}
