/*
 * HTTP request body of a scan query, holding only orderId.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqScanQueryMsg implements BaseModel {

    public String orderId;
}
