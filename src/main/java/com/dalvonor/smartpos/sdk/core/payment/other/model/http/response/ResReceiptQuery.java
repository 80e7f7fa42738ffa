/*
 * Receipt query response holding idTxnCtrl, orderId, amt, payType, txnTime and merchantName as
 * strings. It can wrap itself in a BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResReceiptQuery implements BaseModel {

    public String idTxnCtrl;

    public String orderId;

    public String amt;

    public String payType;

    public String txnTime;

    public String merchantName;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResReceiptQuery> buildMockResponse() {
        BLResponse<ResReceiptQuery> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores this object itself, so later edits to its fields show in the response.
        response.data = this;
        return response;
    }
}
