package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** The bytes of the PBOC second authorization answer, as the reader sent them. */
public class Result0LLVar implements Serializable {
    private final byte[] data;

    public Result0LLVar(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getVar() {
        return data;
    }
}
