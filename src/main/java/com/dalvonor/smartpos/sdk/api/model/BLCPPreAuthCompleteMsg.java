/*
 * Extends the pre-authorization base request with authCode and merchName; authCode is checked
 * first, so it is reported ahead of any base-field failure, and the inherited checks then decide.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLCPPreAuthCompleteMsg extends BLCPPreAuthBaseMsg {



    public String authCode;
    public String merchName;

	@Override
	public ValidationResult validate() {
        if (TextUtils.isEmpty(authCode)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("authCode"));
        }

        return super.validate();
    }
}
