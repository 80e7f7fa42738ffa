/*
 * Response model for a paged result: total, pageIndex and pageSize are strings, and orders holds
 * ResQueryTransDetailsMsg entries.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.model.http.response;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

import java.util.ArrayList;

public class ResQueryTransRecordMsg implements BaseModel {

    public String total;
    public String pageIndex;

    public String pageSize;

    public ArrayList<ResQueryTransDetailsMsg> orders;


}
