package com.dalvonor.smartpos.sdk.core.payment.cp.preauth;

/**
 * Extended transaction type of the card-present requests.
 */
public class ExtTxnTypeProvider {

    /** The SDK configures no extended transaction type, so the requests carry none */
    public static String getExtTxnType() {
        return null;
    }
}
