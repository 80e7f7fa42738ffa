package com.dalvonor.smartpos.sdk.core.payment.init.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResInitMsg implements BaseModel {

    public String merchantId;

    public String terminalId;

    public String memberCode;

    public String merchantName;

    public String xProjectFlag;

    public String funcSwitch;

    public String token;

    public InitParams sPosParams;

    public String signFreeAmt;

    public String pwFreeStage;

    public String pwFreeAmt;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResInitMsg> buildMockResponse() {
        BLResponse<ResInitMsg> response = new BLResponse<>();
        response.responseCode = "00";
        response.data = this;
        return response;
    }
}
