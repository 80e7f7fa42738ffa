/*
 * Request tied to a session held in SessionStore, with two alternative validators for two input
 * steps. Both first require sessionId and require it to equal SessionStore.getSessionId(), so a
 * request carrying any other session id fails as invalid. validateByInputPin lets the inherited
 * amt be omitted but, when given, demands it equal the stored amount, and it requires orderId.
 * validateByReadCard instead requires an amt that passes AmountUtils.checkAmount and does not
 * check orderId.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.basic.util.AmountUtils;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.SessionStore;

public class BLCPSignUpToTradeMsg extends BLCPConsumeMsg {



	public String sessionId;

	public ValidationResult validateByInputPin(){
		if (TextUtils.isEmpty(sessionId)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("sessionId"));
		}
		if (!sessionId.equals(SessionStore.getSessionId())) {
			return new ValidationResult(false, ValidationResult.invalidMessage("sessionId"));
		}
		if (!TextUtils.isEmpty(amt) && !amt.equals(SessionStore.getAmount())) {
			return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
		}
		if (TextUtils.isEmpty(orderId)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("orderId"));
		}

		return new ValidationResult(true);
	}

	public ValidationResult validateByReadCard() {
		if (TextUtils.isEmpty(sessionId)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("sessionId"));
		}
		if (!sessionId.equals(SessionStore.getSessionId())) {
			return new ValidationResult(false, ValidationResult.invalidMessage("sessionId"));
		}

		if (TextUtils.isEmpty(amt)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("amt"));
		}
		if (AmountUtils.checkAmount(amt)) {
			return new ValidationResult(false, ValidationResult.invalidMessage("amt"));
		}

		return new ValidationResult(true);
	}
}
