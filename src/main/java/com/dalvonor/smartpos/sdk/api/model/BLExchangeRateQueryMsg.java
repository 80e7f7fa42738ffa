/*
 * Query request needing both cur and foreignAmt; validate() checks only that each is non-empty,
 * cur first, so neither the currency code nor the amount format is verified here.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLExchangeRateQueryMsg implements BLMsg, PaymentData {

	public String cur;
	public String foreignAmt;

	@Override
	public ValidationResult validate() {
		if (TextUtils.isEmpty(cur)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("cur"));
		}
		if (TextUtils.isEmpty(foreignAmt)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("foreignAmt"));
		}

		return new ValidationResult(true);
	}
}
