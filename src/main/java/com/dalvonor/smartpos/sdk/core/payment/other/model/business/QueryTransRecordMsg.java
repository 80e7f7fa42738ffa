/*
 * Holds a transaction-record query, with a time range, paging and order keys, all as strings, so
 * pageIndex and pageSize are never parsed or range-checked here.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class QueryTransRecordMsg implements BaseModel {

    public String txnType;

    public String startTime;

    public String endTime;

    public String pageIndex;

    public String pageSize;

    public String orderId;

    public String idTxn;

    public String idTxnCtrl;
}
