/*
 * Carries a failure as a manufacturer name plus a code and message, built from raw strings or from
 * a PortingResCode.
 */
package com.dalvonor.mpos.porting.smit;

/**
 * Pos异常信息
 * 
 */
public class MPOSException extends Exception {

    public String manufacturer;
    public String resCode;
    public String resMsg;

    public MPOSException(String manufacturer, String resCode, String resMsg) {
        this.manufacturer = manufacturer;
        this.resCode = resCode;
        this.resMsg = resMsg;
    }

    public MPOSException(String manufacturer, PortingResCode resCodeMsg) {
        this.manufacturer = manufacturer;
        // If a null enum is passed, resCode and resMsg stay null and only manufacturer is set.
        if (resCodeMsg != null) {
            this.resCode = resCodeMsg.getCode();
            this.resMsg = resCodeMsg.getMsg();
        }
    }
}
