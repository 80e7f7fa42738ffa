/*
 * Holds only orderId for a query; the field is never checked here.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class QueryOQSOrderMsg implements BaseModel {

    public String orderId;
}
