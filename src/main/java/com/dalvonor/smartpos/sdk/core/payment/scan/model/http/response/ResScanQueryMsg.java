/*
 * Scan query response made of the shared scan fields plus termInvoiceNo; it can wrap itself as a
 * successful BLResponse.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResScanQueryMsg extends ResScanBasicMsg {

    public String termInvoiceNo;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResScanQueryMsg> buildMockResponse() {
        BLResponse<ResScanQueryMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // The data field refers to this object, inherited fields included, and no copy is made.
        response.data = this;
        return response;
    }
}
