package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** The bytes of the PBOC start answer, as the reader sent them. */
public class ResultVar implements Serializable {
    private final byte[] data;

    public ResultVar(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getVar() {
        return data;
    }
}
