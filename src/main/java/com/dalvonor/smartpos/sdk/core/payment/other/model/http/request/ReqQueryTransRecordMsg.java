/*
 * HTTP request body for a transaction-record query; the time range and paging values are strings,
 * so their format is whatever the caller puts in.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqQueryTransRecordMsg implements BaseModel {

    public String startTime;

    public String endTime;

    public String pageIndex;

    public String pageSize;

    public String orderId;

    public String idTxn;

    public String idTxnCtrl;

    public String txnType;
}
