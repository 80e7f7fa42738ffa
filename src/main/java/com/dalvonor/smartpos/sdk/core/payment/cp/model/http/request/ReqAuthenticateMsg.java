package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;

public class ReqAuthenticateMsg implements BaseModel {

    public String orderId;

    public String bankAcctId;

    public String amt;

    public String cur;

    public AuthMsg authData;
}
