package com.dalvonor.smartpos.sdk.core.payment.init.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqInitMsg implements BaseModel {

    public String merchantId;

    public String terminalId;

    public String devSn;

    public String publicKey;
}
