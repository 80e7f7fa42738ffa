package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPPreAuthCompleteVoidMsg extends ReqBaseCPMsg {

    public String originalIdTxn;
}
