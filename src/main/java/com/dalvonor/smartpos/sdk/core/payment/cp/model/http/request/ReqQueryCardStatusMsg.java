package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqQueryCardStatusMsg implements BaseModel {

    public String bankAcctId;

    public String amt;
}
