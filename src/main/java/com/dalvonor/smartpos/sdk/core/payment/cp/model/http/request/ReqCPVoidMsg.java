package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPVoidMsg extends ReqBaseCPMsg {

    public String originalIdTxn;
}
