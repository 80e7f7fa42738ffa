/*
 * Response model whose single codeMap field is held as an untyped Object.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ResErrorCodeMsg implements BaseModel {


    public Object codeMap;

}
