package com.dalvonor.smartpos.sdk.core.payment.init.model.params;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

/**
 * Holds the parameters an init task sends.
 */
public class InitModelHolder {

    public BaseModel params;
}
