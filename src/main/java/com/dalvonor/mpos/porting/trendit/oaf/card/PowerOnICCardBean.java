package com.dalvonor.mpos.porting.trendit.oaf.card;

import java.io.Serializable;

/** The answer to an IC card power on or off. */
public class PowerOnICCardBean implements Serializable {
    private final byte[] data;

    public PowerOnICCardBean(byte[] data) {
        this.data = data;
    }
}
