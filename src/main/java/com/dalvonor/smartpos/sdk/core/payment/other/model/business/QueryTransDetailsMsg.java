/*
 * Holds the keys of a transaction-details query as eight public strings; any of them may be left
 * null, and nothing here checks which are set.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class QueryTransDetailsMsg implements BaseModel {

    public String orderType;

    public String idTxn;

    public String refId;

    public String orderId;

    public String txnTypeCode;

    public String termTraceNo;

    public String merchantId;

    public String terminalId;
}
