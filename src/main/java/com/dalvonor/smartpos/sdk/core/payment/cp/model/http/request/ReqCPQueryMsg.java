package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqCPQueryMsg implements BaseModel {

    public String devSn;

    public String idTxn;

    public String idTxnCtrl;

    public String orderId;

    public String termTraceNo;

    public String txnTypeCode;
}
