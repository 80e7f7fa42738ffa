/*
 * Transaction-detail query request. transType is always required; beyond that, one of three key
 * combinations must be present, tried in order: refId alone, txnId with txnTypeCode, or orderId
 * with txnTypeCode.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLQueryTransDetailsMsg implements BLMsg, PaymentData {


    public String merchantId;
    public String terminalId;
    public String refId;
    public String txnId;
    public String orderId;
    public String transType;
    public String txnTypeCode;
    public String termTraceNo;

    @Override
    public ValidationResult validate() {
        if (TextUtils.isEmpty(transType)) {
            return new ValidationResult(false, ValidationResult.requiredMessage("transType"));
        }
        // A non-empty refId is enough, so txnId, orderId and txnTypeCode are not looked at;
        // orderId given without txnTypeCode, for example, fails with the combined message below.
        if (!TextUtils.isEmpty(refId)) {
            return new ValidationResult(true);
        } else if (!TextUtils.isEmpty(txnId) && !TextUtils.isEmpty(txnTypeCode)) {
            return new ValidationResult(true);
        } else if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(txnTypeCode)) {
            return new ValidationResult(true);
        } else {
            return new ValidationResult(false, ValidationResult.requiredMessage("refId/txnId+txnTypeCode/orderId+txnTypeCode"));
        }
    }
}
