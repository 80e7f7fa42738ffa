/*
 * Feedback request about an earlier transaction whose required references depend on orderType.
 * origTxnType is required first; orderType must then be exactly "1" or "2", and any other
 * non-empty value, such as " 1" with a space, is reported as invalid.
 */
package com.dalvonor.smartpos.sdk.api.model;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;

public class BLTransFeedBackMsg implements BLPaymentMsg, PaymentData {

	/**
	 * clientIp, terminalOperId, idTxnCtrl and the batch and trace fields are carried but not
	 * checked by validate().
	 */
	public String clientIp;

    public String terminalOperId;
    public String idTxnCtrl;


    /** 订单类别："1" 或 "2" */
    public String orderType;

    public String origTxnType;

    public String origTxnTypeCode;

    public String originalIdTxn;

    public String originalOrderId;

    public String mosTxnBatchId;

    public String termTraceNo;

    public String termBatchNo;

	@Override
	public ValidationResult validate() {

		if (TextUtils.isEmpty(origTxnType)) {
			return new ValidationResult(false, ValidationResult.requiredMessage("origTxnType"));
		}

        if(TextUtils.isEmpty(orderType)){
            return new ValidationResult(false, ValidationResult.requiredMessage("orderType"));
        } else if(orderType.equals("2")){
            if (TextUtils.isEmpty(originalIdTxn)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("originalIdTxn"));
            }
            if (TextUtils.isEmpty(origTxnTypeCode)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("origTxnTypeCode"));
            }
        } else if(orderType.equals("1")){
            if (TextUtils.isEmpty(origTxnType)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("origTxnType"));
            }
            if (TextUtils.isEmpty(originalIdTxn)&& TextUtils.isEmpty(originalOrderId)) {
                return new ValidationResult(false, ValidationResult.requiredMessage("originalIdTxn or originalOrderId"));
            }
        } else {
            return new ValidationResult(false, ValidationResult.invalidMessage("orderType"));
        }


		return new ValidationResult(true);

	}
}
