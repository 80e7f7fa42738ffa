/*
 * Consumption request adding authCode, settlement and currency fields to BLConsumeMsg. For a
 * non-empty cur other than "CNY" in any case, idCardNo becomes required and must pass
 * IdCardValidator; an empty cur or "cny" skips that check. These checks run before the inherited
 * orderId and amt checks.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.IdCardValidator;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLScanBSCConsumeMsg extends BLConsumeMsg {

    public String authCode;
    public String settleMerchantId;
    public String cur;
    public String idCardNo;
    public String termSettleDays;

    @Override
    public ValidationResult validate() {
        if(!TextUtils.isEmpty(cur) && !"CNY".equalsIgnoreCase(cur)){
            if (TextUtils.isEmpty(this.idCardNo)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("idCardNo"));
            } else if(!IdCardValidator.isValid(idCardNo)){
                return new ValidationResult(false, ValidationResult.invalidMessage("idCardNo"));
            }
        }
        return super.validate();
    }
}
