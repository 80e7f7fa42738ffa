/*
 * Paged transaction-record query with an optional time window and optional direct keys; validate()
 * returns the first failure, so the order of the blocks below decides which message a caller sees.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.DateUtils;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;

public class BLQueryTransRecordMsg implements BLMsg, PaymentData {

	public String startTime;

	public String endTime;

	public String pageIndex;

	public String pageSize;

	public String txnType;

	public String orderId;

	public String idTxnCtrl;

	public String idTxn;

	@Override
	public ValidationResult validate() {
		// With none of orderId, idTxnCtrl or idTxn given, the query is by time window and both
		// startTime and endTime become required; any one key lifts that rule.
		if (TextUtils.isEmpty(this.orderId) && TextUtils.isEmpty(this.idTxnCtrl) && TextUtils.isEmpty(this.idTxn)) {
			if (TextUtils.isEmpty(this.startTime)) {
				return new ValidationResult(false, ValidationResult.requiredMessage("startTime"));
			}
			if (TextUtils.isEmpty(this.endTime)) {
				return new ValidationResult(false, ValidationResult.requiredMessage("endTime"));
			}
		}

		// Times are format-checked only when present, so a keyed query may omit them but cannot
		// send a malformed one.
		if (!TextUtils.isEmpty(startTime) && TerminalUtils.isInvalidDateTime(startTime)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("startTime"));
		}
		if (!TextUtils.isEmpty(endTime) && TerminalUtils.isInvalidDateTime(endTime)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("endTime"));
		}

		// The span rule applies only when both ends are given, since DateUtils.isWithinOneMonth
		// takes the pair.
		if (!TextUtils.isEmpty(this.startTime)&& !TextUtils.isEmpty(this.endTime)) {
            if (!DateUtils.isWithinOneMonth(this.startTime, this.endTime)) {
                return new ValidationResult(false, ValidationResult.invalidMessage("startTime/endTime"));
            }
        }

		if (TextUtils.isEmpty(this.pageIndex)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("pageIndex"));
		}
		if (TextUtils.isEmpty(this.pageSize)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("pageSize"));
		}

		// txnType is optional; when given it must be CP, RT or RK in any letter case, so "rt"
		// passes and "XX" fails.
		if(!TextUtils.isEmpty(txnType) && !txnType.equalsIgnoreCase("CP") && !txnType.equalsIgnoreCase("RT") && !txnType.equalsIgnoreCase("RK")){
			return new ValidationResult(false, ValidationResult.invalidMessage("txnType"));
		}

		// These run after the presence checks, so an empty page field reports as required, not
		// invalid.
		if (TerminalUtils.isInvalidNumber(pageIndex)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("pageIndex"));
		}
		if (TerminalUtils.isInvalidNumber(pageSize)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("pageSize"));
		}

		return new ValidationResult(true);
	}
}
