/*
 * Exchange-rate response with cur, foreignAmt, rate and amt, all strings; nothing here computes
 * amt from the others. It can wrap itself as a code "00" BLResponse.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResExchangeRateQueryMsg implements BaseModel {

    public String cur;

    public String foreignAmt;

    public String rate;

    public String amt;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResExchangeRateQueryMsg> buildMockResponse() {
        BLResponse<ResExchangeRateQueryMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores a reference to this object, so any later field edits also appear in the returned
        // response.
        response.data = this;
        return response;
    }
}
