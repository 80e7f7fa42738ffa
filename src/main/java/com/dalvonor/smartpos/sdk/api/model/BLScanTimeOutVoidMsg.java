/*
 * Void request that names the original order by originalOrderId and itself by orderId, rather than
 * by a transaction id as BLCancelMsg does. validate() returns the first failure in the order
 * orderId, originalOrderId, amt presence, amt format; parentOrderId, ext1 and ext2 are not
 * checked.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLScanTimeOutVoidMsg implements BLPaymentMsg, PaymentData {

	/** 原始订单的orderId */
	public String originalOrderId;
	/** 新的订单号 */
	public String orderId;
	public String parentOrderId;
	public String amt;
	public String ext1;
	public String ext2;

	@Override
	public ValidationResult validate() {
		if (TextUtils.isEmpty(orderId)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("orderId"));
		}
		if (TextUtils.isEmpty(originalOrderId)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("originalOrderId"));
		}
		if (TextUtils.isEmpty(amt)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("amt"));
		}
		// A true result from AmountUtils.checkAmount rejects the amount.
		if (AmountUtils.checkAmount(amt)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
		}
		return new ValidationResult(true);
	}
}
