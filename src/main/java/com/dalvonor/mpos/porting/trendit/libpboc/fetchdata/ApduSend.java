/*
 * Event that FetchDataDeal.jniApduIC posts on EventBus to hand one APDU string onward; it then
 * waits for an ApduRecv.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.fetchdata;

public class ApduSend {
    private String apduData;

    public ApduSend(String apduData) {
        this.apduData = apduData;
    }

    public String getApduData() {
        return apduData;
    }

    public void setApduData(String apduData) {
        this.apduData = apduData;
    }
}
