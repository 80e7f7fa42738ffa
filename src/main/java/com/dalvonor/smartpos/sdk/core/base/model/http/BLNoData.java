package com.dalvonor.smartpos.sdk.core.base.model.http;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

/**
 * Data of a request that carries none.
 */
public class BLNoData implements BaseModel {
}
