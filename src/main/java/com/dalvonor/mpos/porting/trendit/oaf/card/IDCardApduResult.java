package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

/** The answer to an ID card APDU: state 0 on success, and the bytes the card returned. */
public class IDCardApduResult implements Serializable {
    private int state = 1;
    private final byte[] respondData;

    public IDCardApduResult(byte[] data, byte[] respondCode) {
        respondData = data;
        if (ParseRespondCode.isRespondSuccess(respondCode)) {
            state = 0;
        }
    }

    public int getState() {
        return state;
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
