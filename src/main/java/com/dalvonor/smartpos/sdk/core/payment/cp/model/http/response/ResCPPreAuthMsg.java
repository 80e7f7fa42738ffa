package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;


public class ResCPPreAuthMsg extends ResCPBasicMsg {

    /** The issuer's authorization code, which the completion carries */
    public String authCode;
}
