/*
 * Response data of an autograph query, holding orderId and elecSign, which can wrap itself as a
 * successful BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResAutographQuery implements BaseModel {

    public String orderId;

    public String elecSign;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResAutographQuery> buildMockResponse() {
        BLResponse<ResAutographQuery> response = new BLResponse<>();
        response.responseCode = "00";
        // The response holds this very object rather than a copy, so later field changes show
        // through it.
        response.data = this;
        return response;
    }
}
