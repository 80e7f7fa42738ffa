/*
 * Holds the fields shared by scan responses, namely orderId, idTxn, idTxnCtrl and mosTxnBatchId;
 * the cancel, consume and query responses extend it.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResScanBasicMsg implements BaseModel {

    public String orderId;

    public String idTxn;

    public String idTxnCtrl;

    public String mosTxnBatchId;
}
