/*
 * Turns a firmware-update reply into a state number and a two-character code string. A successful
 * respond code gives state 1 and "00" through init, and any other gives state 2 and "02".
 * getContent returns whatever content holds, which the constructor does not set.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

public class ResultUpdateAppFirmware implements Serializable {
    private int respondState;
    private String respondCode;

    private byte[] content;

    public ResultUpdateAppFirmware(byte[] bytes, byte[] respondCode) {
        if (ParseRespondCode.isRespondSuccess(respondCode)) {
            init(bytes);
        } else {
            this.respondState = 2;
            this.respondCode = "02";
            return;
        }
    }

    /**
     * Sets the success pair that callers read through getRespondState and getRespondCode.
     */
    private void init(byte[] bytes) {
        this.respondState = 1;
        this.respondCode = "00";
    }

    public byte[] getContent() {
        return content;
    }

    public String getRespondCode() {
        return respondCode;
    }

    public int getRespondState() {
        return respondState;
    }
}
