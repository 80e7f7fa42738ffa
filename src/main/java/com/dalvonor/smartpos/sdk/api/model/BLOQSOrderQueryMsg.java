/*
 * Order query request whose only field is orderId; validate() passes when orderId is non-empty and
 * otherwise reports it as required.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLOQSOrderQueryMsg implements BLMsg, PaymentData {
    public String orderId;

    @Override
    public ValidationResult validate() {
        if(!TextUtils.isEmpty(this.orderId)){
            return new ValidationResult(true);
        }
        return new ValidationResult(false,ValidationResult.requiredMessage("orderId"));
    }
}
