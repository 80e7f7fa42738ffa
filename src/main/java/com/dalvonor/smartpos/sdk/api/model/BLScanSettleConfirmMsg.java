/*
 * Confirmation request keyed by idTxnCtrl; validate() accepts it only when idTxnCtrl is non-empty
 * and otherwise returns a required-field result naming it.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLScanSettleConfirmMsg implements BLMsg, PaymentData {

	public String idTxnCtrl;

	@Override
	public ValidationResult validate() {

		if(TextUtils.isEmpty(idTxnCtrl)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("idTxnCtrl"));
		}

		return new ValidationResult(true);
	}
}
