package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;


public class ReqCPPreAuthMsg extends ReqBaseCPMsg {
}
