package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;


public class ResCPPreAuthMsg extends ResCPBasicMsg {
}
