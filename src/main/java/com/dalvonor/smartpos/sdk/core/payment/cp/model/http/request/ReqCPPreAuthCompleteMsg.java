package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPPreAuthCompleteMsg extends ReqBaseCPMsg {

    public String originalIdTxn;

    public String authCode;
}
