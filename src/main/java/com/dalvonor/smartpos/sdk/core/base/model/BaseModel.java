package com.dalvonor.smartpos.sdk.core.base.model;

import java.io.Serializable;

/**
 * Marker of every message and model sent or received by the SDK.
 */
public interface BaseModel extends Serializable {
}
