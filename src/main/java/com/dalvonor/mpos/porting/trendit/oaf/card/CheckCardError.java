package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** A card check that failed, with its error code in place of a card type. */
public class CheckCardError implements Serializable {
    private final int code;

    public CheckCardError(byte code) {
        this.code = code & 0xFF;
    }

    public int getCode() {
        return code;
    }
}
