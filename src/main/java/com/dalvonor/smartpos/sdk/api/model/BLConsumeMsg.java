/*
 * Abstract base for consumption requests; the two scan subclasses here run their own checks and
 * then call this validate(). Only orderId and amt are enforced, orderId first; the identity,
 * authentication and merchant fields are carried without checks at this level.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public abstract class BLConsumeMsg implements BLPaymentMsg, PaymentData {

    public String amt;

    public String orderId;
    public String parentOrderId;
    public String isNeedAuthentication;
    public String idCardNo;
    public String ext1;
    public String ext2;
    public String ffanTradeInfo;
    public String name;
    public String authPhoneNo;
    public String idType;
    public String withPayAmt;
    public String merchName;

    @Override
    public ValidationResult validate() {
        if (TextUtils.isEmpty(orderId)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("orderId"));
        }
        if (TextUtils.isEmpty(amt)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("amt"));
        }
        // Runs only after amt is known to be non-empty; a true result from AmountUtils.checkAmount
        // rejects the amount.
        if (AmountUtils.checkAmount(amt)) {
            return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
        }
        return new ValidationResult(true);
    }
}
