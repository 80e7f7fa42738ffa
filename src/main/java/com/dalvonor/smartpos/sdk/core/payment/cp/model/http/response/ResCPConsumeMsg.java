package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;


public class ResCPConsumeMsg extends ResCPBasicMsg {

    public String validElements;

    public String bankAcctId;
}
