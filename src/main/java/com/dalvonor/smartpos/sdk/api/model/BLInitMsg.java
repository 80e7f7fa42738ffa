/*
 * Request identifying the terminal either by devSn alone or by merchantId together with
 * terminalId. A non-empty devSn passes without the other fields being looked at; otherwise both
 * merchantId and terminalId must be non-empty, so merchantId set with terminalId empty fails.
 * termOperId is not checked.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLInitMsg implements BLMsg, PaymentData {


    public String merchantId;
    public String terminalId;
    public String devSn;
    public String termOperId;


    @Override
    public ValidationResult validate() {
        if (!TextUtils.isEmpty(devSn)) {
            return new ValidationResult(true);
        } else if(!TextUtils.isEmpty(merchantId) && !TextUtils.isEmpty(terminalId)){
            return new ValidationResult(true);
        } else {
            return new ValidationResult(false, ValidationResult.requiredMessage("devSn/merchantId+terminalId"));
        }
    }
}
