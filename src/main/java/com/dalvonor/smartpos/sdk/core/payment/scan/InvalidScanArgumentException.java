/*
 * Holds the scan-payment exception type, an IllegalArgumentException whose message is the given
 * parameter name.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan;

/**
 * 参数不对时抛出的异常
 */
public class InvalidScanArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public InvalidScanArgumentException(String paramName) {
        super(paramName);
    }
}
