/*
 * HTTP request body holding only termBatchNo, as a string, for a settlement request.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqSettlementTransMsg implements BaseModel {

    public String termBatchNo;
}
