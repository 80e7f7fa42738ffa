/*
 * HTTP request body for a transaction-details query, with eight optional string keys such as
 * idTxn, idTxnCtrl and orderId; any field left unset is sent as null.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqQueryTransDetailsMsg implements BaseModel {

    public String orderType;

    public String idTxn;

    public String idTxnCtrl;

    public String orderId;

    public String txnTypeCode;

    public String termTraceNo;

    public String merchantId;

    public String terminalId;
}
