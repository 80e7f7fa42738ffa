/*
 * Settlement response holding termBatchNo, totalCount and totalAmt as strings, which are never
 * parsed here. It can wrap itself in a code "00" BLResponse.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResSettlementTransMsg implements BaseModel {

    public String termBatchNo;

    public String totalCount;

    public String totalAmt;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResSettlementTransMsg> buildMockResponse() {
        BLResponse<ResSettlementTransMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores this object itself rather than a copy, so later field edits show in the response.
        response.data = this;
        return response;
    }
}
