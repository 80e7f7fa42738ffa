/*
 * Request model that holds a single public classCode string.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqErrorCodeMsg implements BaseModel {

    public String classCode;


}
