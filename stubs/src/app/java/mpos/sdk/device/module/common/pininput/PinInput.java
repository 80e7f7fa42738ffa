/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.device.module.common.pininput;

import pos.device.security.SecurityResult;

/** A PIN entered on the reader's keypad: the encrypted PIN block. */
public class PinInput extends SecurityResult {
    private final byte[] data;

    public PinInput(byte[] data) {
        this.data = data;
        status = data == null ? Status2.FAILED : Status2.SUCCESS;
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
