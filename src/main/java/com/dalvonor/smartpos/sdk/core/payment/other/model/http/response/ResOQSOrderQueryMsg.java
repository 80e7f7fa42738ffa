/*
 * Order query response holding the order's id, status, amt, payType, transaction ids and time, all
 * as strings. It can wrap itself in a BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResOQSOrderQueryMsg implements BaseModel {

    public String orderId;

    public String orderStatus;

    public String amt;

    public String payType;

    public String idTxn;

    public String idTxnCtrl;

    public String txnTime;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResOQSOrderQueryMsg> buildMockResponse() {
        BLResponse<ResOQSOrderQueryMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // The data field points to this object itself, so the response and this object share every
        // field value.
        response.data = this;
        return response;
    }
}
