package com.dalvonor.smartpos.sdk.library.scanner;

/**
 * Events of one camera scan.
 */
public interface ScanCallback2 {

    /** The scan time ran out */
    void onTimeOut();

    /** Text of the decoded code */
    void onResponse(String text);

    /** Progress note */
    void onMessage(String message);

    /** The camera could not be used */
    void onFailed(String message);
}
