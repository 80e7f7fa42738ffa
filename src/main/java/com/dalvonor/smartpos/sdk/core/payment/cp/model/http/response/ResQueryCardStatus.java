package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResQueryCardStatus implements BaseModel {

    public String bindFlag;
}
