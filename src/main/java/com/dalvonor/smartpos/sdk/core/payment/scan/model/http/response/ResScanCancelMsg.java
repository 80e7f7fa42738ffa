/*
 * Scan cancel response made of the shared scan fields plus termInvoiceNo; it can wrap itself as a
 * successful BLResponse.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResScanCancelMsg extends ResScanBasicMsg {

    public String termInvoiceNo;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResScanCancelMsg> buildMockResponse() {
        BLResponse<ResScanCancelMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // The data field refers to this object, inherited ResScanBasicMsg fields included.
        response.data = this;
        return response;
    }
}
