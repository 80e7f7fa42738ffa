/*
 * Carries the shared fields of a pre-authorization follow-up request and validates them, returning
 * only the first failure found. Checks run in a fixed order (orderId, originalIdTxn, amt presence,
 * then amt format), so a request missing several fields reports just the earliest one.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLCPPreAuthBaseMsg implements BLPaymentMsg, PaymentData {



	public String amt;

	public String orderId;
	public String parentOrderId;
	public String originalIdTxn;
	public String ext1;
	public String ext2;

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
		// A true result from AmountUtils.checkAmount marks the amount invalid; it runs only after
		// the empty test above has passed.
		if (AmountUtils.checkAmount(amt)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
		}
		return new ValidationResult(true);
	}

}
