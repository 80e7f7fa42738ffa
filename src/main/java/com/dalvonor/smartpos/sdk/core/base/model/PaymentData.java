package com.dalvonor.smartpos.sdk.core.base.model;

/**
 * A request message that checks its own fields.
 */
public interface PaymentData {

    ValidationResult validate();
}
