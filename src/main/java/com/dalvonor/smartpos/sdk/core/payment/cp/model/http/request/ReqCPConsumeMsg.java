package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;

public class ReqCPConsumeMsg extends ReqBaseCPMsg {

    public String settleMerchantId;

    public String withPayAmt;

    public String isNeedAuthentication;

    public String atpFlag;

    public AuthMsg authData;
}
