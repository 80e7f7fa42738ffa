/*
 * Checked exception carrying a result code, a message and the manufacturer as public fields.
 */
package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>MPOSException
 * <p/>
 * <b>描述:</b>读卡异常信息
 */
public class MPOSException extends Exception {

    /**
     * No message is passed to Exception, so getMessage() returns null; read resMsg instead.
     */
    public String resCode;

    public String resMsg;

    public String manufacturer;

    /**
     * A null portingResCode leaves resCode and resMsg null.
     */
    public MPOSException(final String manufacturer, final PortingResCode portingResCode) {
        this.manufacturer = manufacturer;
        if (portingResCode != null) {
            this.resCode = portingResCode.getCode();
            this.resMsg = portingResCode.getMsg();
        }

    }

    public MPOSException(final String manufacturer, final String resCode, final String resMsg) {
        this.manufacturer = manufacturer;
        this.resCode = resCode;
        this.resMsg = resMsg;
    }
}
