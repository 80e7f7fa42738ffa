/*
 * Carries a reply to a forwarded APDU: a response string plus the success status inherited from
 * Status, read by FetchDataDeal's ApduRecv handler.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.fetchdata;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class ApduRecv extends Status {
    private String respondData;

    public ApduRecv(int result) {
        super(result);
    }

    public ApduRecv(String respondData) {
        this.respondData = respondData;
    }

    public String getRespondData() {
        return respondData;
    }

    public void setRespondData(String respondData) {
        this.respondData = respondData;
    }
}
