package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

/** The result of closing the card check: 0 when the reader answers with a success code, else 1. */
public class CloseCard implements Serializable {
    private int result = 1;

    public CloseCard(byte[] data, byte[] respondCode) {
        if (ParseRespondCode.isRespondSuccess(respondCode)) {
            result = 0;
        }
    }

    public int getResult() {
        return result;
    }
}
