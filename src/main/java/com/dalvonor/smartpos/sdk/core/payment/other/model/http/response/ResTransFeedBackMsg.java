/*
 * Fieldless transaction-feedback response that can still wrap itself in a BLResponse with code
 * "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResTransFeedBackMsg implements BaseModel {

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResTransFeedBackMsg> buildMockResponse() {
        BLResponse<ResTransFeedBackMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Because this type declares no fields, only responseCode carries information in the built
        // response.
        response.data = this;
        return response;
    }
}
