package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqSignUpNoticeMsg implements BaseModel {

    public String deviceSn;
}
