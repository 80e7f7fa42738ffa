package com.dalvonor.smartpos.sdk.api.model;

/**
 * Marker of the messages startPayment dispatches.
 */
public interface BLPaymentMsg extends BLMsg {
}
