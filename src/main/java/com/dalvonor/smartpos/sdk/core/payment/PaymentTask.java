/*
 * Extends PaymentHandler for tasks that name their transaction and supply a JSON data object,
 * which failWithErrorCode attaches to a failure result.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;

import org.json.JSONObject;

public abstract class PaymentTask extends PaymentHandler {

    public abstract String getTransactionName();

    public abstract JSONObject buildResponseData();

    public BLResponse response;

    public void failWithErrorCode(ResultCode errorCode) {
        // A null code sends no result at all, so the callback stays pending.
        if (errorCode == null) {
            return;
        }
        this.failWithData(errorCode.getCode(), errorCode.getMessage(), this.buildResponseData());
    }
}
