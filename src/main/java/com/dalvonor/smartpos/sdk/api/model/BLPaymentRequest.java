package com.dalvonor.smartpos.sdk.api.model;

/**
 * A payment request: the message of one payment kind.
 */
public class BLPaymentRequest<T extends BLPaymentMsg> {

    public T data;
}
