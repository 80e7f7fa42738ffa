package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResSignMsg implements BaseModel {

    public String tmk;

    public String pik;

    public String trk;

    public String mak;
}
