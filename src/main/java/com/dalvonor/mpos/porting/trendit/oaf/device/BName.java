package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

/** The result of setting the BLE name: 0 when the reader answers with a success code, else 1. */
public class BName implements Serializable {
    private int state = 1;

    public BName(byte[] data, byte[] respondCode) {
        if (ParseRespondCode.isRespondSuccess(respondCode)) {
            state = 0;
        }
    }

    public int getState() {
        return state;
    }
}
