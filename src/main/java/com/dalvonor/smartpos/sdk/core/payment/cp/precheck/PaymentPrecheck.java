/*
 * Gates a trade on four checks in order, and any failing check returns false: the type must be
 * sale-like, must not be pre-auth-like, skip-signature must be on, and the amount must be under
 * the skip-signature limit.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.precheck;

import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

public class PaymentPrecheck {

    public static boolean canPay(TradeType tradeType, String amountVal) {
        if (!PayUtils.isSaleLikeType(tradeType)) {
            return false;
        }
        // Rejects pre-auth-like types that passed the sale-like check.
        if (PayUtils.isPreAuthLikeType(tradeType)) {
            return false;
        }
        if (!PaymentConfig.isSkipSignatureOn()) {
            return false;
        }

        return PaymentConfig.isBelowSkipSignatureLimit(amountVal);
    }

}
