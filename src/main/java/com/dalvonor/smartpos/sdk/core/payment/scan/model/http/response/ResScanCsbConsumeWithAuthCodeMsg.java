/*
 * Consume response with authCode that adds queryTime and does not extend ResScanBasicMsg, so it
 * has no idTxn, idTxnCtrl or mosTxnBatchId.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResScanCsbConsumeWithAuthCodeMsg implements BaseModel {

    public String amt;

    public String authCode;

    public String orderId;

    public String payType;

    public String queryTime;

    public String txnTime;
}
