/*
 * Abstract base for cancel-type payment requests, holding the original transaction reference, the
 * amount and pass-through fields. validate() stops at the first failure in the order orderId,
 * originalIdTxn, amt presence, amt format; parentOrderId, ext1, ext2 and ffanTradeInfo are carried
 * but not checked.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public abstract class BLCancelMsg implements BLPaymentMsg, PaymentData {




    public String amt;
    public String orderId;
    public String parentOrderId;
    public String originalIdTxn;
    public String ext1;
    public String ext2;
    public String ffanTradeInfo;



    @Override
    public ValidationResult validate() {
        if (TextUtils.isEmpty(orderId)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("orderId"));
        }
        if (TextUtils.isEmpty(originalIdTxn)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("originalIdTxn"));
        }
        if (TextUtils.isEmpty(amt)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("amt"));
        }
        // AmountUtils.checkAmount returning true means the amount is rejected as invalid.
        if (AmountUtils.checkAmount(amt)) {
            return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
        }
        return new ValidationResult(true);
    }
}
