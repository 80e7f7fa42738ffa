package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;


public class ResCPRefundMsg extends ResCPBasicMsg {
}
