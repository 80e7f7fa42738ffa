package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPRefundMsg extends ReqBaseCPMsg {

    public String originalIdTxn;
}
