/*
 * Request model for a query keyed only by orderId; validate() accepts it exactly when orderId is
 * non-empty and otherwise returns a ValidationResult carrying the required-field message for
 * orderId.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLAutographQueryMsg implements BLMsg, PaymentData {

    

    public String orderId;

    @Override
    public ValidationResult validate(){
        if(TextUtils.isEmpty(this.orderId)){
            return new ValidationResult(false,ValidationResult.requiredMessage("orderId"));
        }

        return new ValidationResult(true);
    }
}
