/*
 * Scan consume response made of the shared scan fields plus amt, authCode, payType and txnTime; it
 * can wrap itself in a code "00" BLResponse.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResScanConsumeMsg extends ResScanBasicMsg {

    public String amt;

    public String authCode;

    public String payType;

    public String txnTime;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResScanConsumeMsg> buildMockResponse() {
        BLResponse<ResScanConsumeMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // The data field refers to this object, so the inherited fields of ResScanBasicMsg come
        // along.
        response.data = this;
        return response;
    }
}
