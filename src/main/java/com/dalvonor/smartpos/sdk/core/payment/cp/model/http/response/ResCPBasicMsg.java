package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResCPBasicMsg implements BaseModel {

    public String idTxn;

    public String idTxnCtrl;

    public String orderId;

    public String termTraceNo;

    public String txnFlg;
}
