/*
 * HTTP request body of a transaction feedback: the original order's ids and types, plus the
 * terminal trace, batch and operator numbers, in eleven strings with no defaults or checks.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqTransFeedBackMsg implements BaseModel {

    public String termTraceNo;

    public String termBatchNo;

    public String orderType;

    public String origTxnTypeCode;

    public String clientIp;

    public String originalIdTxn;

    public String origTxnType;

    public String terminalOperId;

    public String mosTxnBatchId;

    public String idTxnCtrl;

    public String originalOrderId;
}
