/*
 * Transaction-details response with fourteen string fields covering order and transaction ids,
 * type codes, amount, payment type, status, time, terminal trace and batch numbers, and merchant
 * and terminal ids. It can wrap itself as a successful BLResponse with code "00".
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

public class ResQueryTransDetailsMsg implements BaseModel {

    public String orderId;

    public String idTxn;

    public String idTxnCtrl;

    public String txnType;

    public String txnTypeCode;

    public String orderType;

    public String amt;

    public String payType;

    public String txnStatus;

    public String txnTime;

    public String termTraceNo;

    public String termBatchNo;

    public String merchantId;

    public String terminalId;

    /** Answer of a whitelisted request: success with this data */
    public BLResponse<ResQueryTransDetailsMsg> buildMockResponse() {
        BLResponse<ResQueryTransDetailsMsg> response = new BLResponse<>();
        response.responseCode = "00";
        // Stores a reference to this object, so the response and this object share every field
        // value.
        response.data = this;
        return response;
    }
}
