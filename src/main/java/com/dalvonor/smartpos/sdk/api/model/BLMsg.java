/*
 * Marker interface for request models; it adds no members to BaseModel.
 */
package com.dalvonor.smartpos.sdk.api.model;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public interface BLMsg extends BaseModel {}
