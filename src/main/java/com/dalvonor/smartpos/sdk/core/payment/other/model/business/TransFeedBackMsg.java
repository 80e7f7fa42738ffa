/*
 * Holds a transaction feedback: the original order's ids and type codes, and the terminal's batch,
 * trace and operator numbers, client IP, mosTxnBatchId and idTxnCtrl, all plain strings with no
 * defaults or checks.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class TransFeedBackMsg implements BaseModel {

    public String orderType;

    public String origTxnTypeCode;

    public String originalOrderId;

    public String clientIp;

    public String originalIdTxn;

    public String origTxnType;

    public String termBatchNo;

    public String terminalOperId;

    public String termTraceNo;

    public String mosTxnBatchId;

    public String idTxnCtrl;
}
