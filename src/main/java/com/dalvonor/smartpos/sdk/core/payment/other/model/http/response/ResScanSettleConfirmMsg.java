/*
 * Scan settle confirmation response with idTxnCtrl and settleStatus as strings, which can wrap
 * itself in a BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResScanSettleConfirmMsg implements BaseModel {

    public String idTxnCtrl;

    public String settleStatus;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResScanSettleConfirmMsg> buildMockResponse() {
        BLResponse<ResScanSettleConfirmMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores a reference to this object, so later field edits show in the response.
        response.data = this;
        return response;
    }
}
