package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPPreAuthVoidMsg extends ReqBaseCPMsg {

    public String originalIdTxn;
}
