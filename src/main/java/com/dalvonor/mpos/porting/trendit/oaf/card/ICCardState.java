package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** The answer to an IC slot query. */
public class ICCardState implements Serializable {
    private final byte[] data;

    public ICCardState(byte[] data) {
        this.data = data;
    }
}
