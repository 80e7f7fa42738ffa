/*
 * Parameter-update response carrying one InitParams object in sPosParams, which can wrap itself in
 * a BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.response.InitParams;

public class ResUpdateParamsMsg implements BaseModel {

    public InitParams sPosParams;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResUpdateParamsMsg> buildMockResponse() {
        BLResponse<ResUpdateParamsMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores this object itself, so sPosParams is shared with the response; if it was never
        // set, the response data holds null params.
        response.data = this;
        return response;
    }
}
