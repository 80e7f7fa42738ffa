package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

/** The answer to an IC card APDU; an empty answer is a failure. */
public class ApduResult extends Status {
    private final byte[] respondData;

    public ApduResult(byte[] data) {
        super(data == null || data.length == 0 ? ERROR : OK);
        respondData = data;
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
