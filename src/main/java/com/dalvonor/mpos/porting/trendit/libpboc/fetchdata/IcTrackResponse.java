/*
 * Reply to an IcTrackRequest: a response string plus the Status success flag. FetchDataDeal's
 * handler stores the string and signals OK or FAIL from that flag.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.fetchdata;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

/**
 * MPOS回复PBOC
 */
public class IcTrackResponse extends Status {
    private String respondData;

    public IcTrackResponse(int result) {
        super(result);
    }

    public IcTrackResponse(String respondData) {
        this.respondData = respondData;
    }

    public String getRespondData() {
        return respondData;
    }

    public void setRespondData(String respondData) {
        this.respondData = respondData;
    }
}
