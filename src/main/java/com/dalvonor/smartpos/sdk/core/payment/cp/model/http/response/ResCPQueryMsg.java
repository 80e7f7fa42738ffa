package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;


public class ResCPQueryMsg extends ResCPBasicMsg {
}
