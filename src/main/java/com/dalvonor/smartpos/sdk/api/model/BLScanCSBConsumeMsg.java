/*
 * Consumption request adding payType and settlement fields to BLConsumeMsg. payType is required
 * and checked first; then a non-empty cur other than "CNY" in any case requires an idCardNo that
 * IdCardValidator accepts. Only after these does the inherited orderId and amt validation run, so
 * a missing payType is reported even when orderId is missing too.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.IdCardValidator;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLScanCSBConsumeMsg extends BLConsumeMsg {

    public String payType;
    public String settleMerchantId;
    public String cur;
    public String idCardNo;
    public String termSettleDays;

    @Override
    public ValidationResult validate() {
        if (TextUtils.isEmpty(this.payType)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("payType"));
        }
        if(!TextUtils.isEmpty(cur) && !"CNY".equalsIgnoreCase(cur)){
            if (TextUtils.isEmpty(this.idCardNo)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("idCardNo"));
            } else if(!IdCardValidator.isValid(this.idCardNo)){
                return new ValidationResult(false, ValidationResult.invalidMessage("idCardNo"));
            }
        }
        return super.validate();
    }
}
