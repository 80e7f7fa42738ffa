/*
 * Plain holder pairing a certificate name and number; both stay null until set, and the getters
 * return them unchanged.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

public class CerInfo {

    private String cerName;

    private String cerNo;

    public CerInfo() {
    }

    public String getCerName() {
        return cerName;
    }

    public String getCerNo() {
        return cerNo;
    }

    public void setCerName(String cerName) {
        this.cerName = cerName;
    }

    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }
}
