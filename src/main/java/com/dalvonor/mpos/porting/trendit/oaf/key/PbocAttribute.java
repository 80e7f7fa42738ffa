/*
 * Pairs a PBOC operation code with a TLV byte array; the single-argument constructors leave the
 * other part at its default, 0 for the code and null for the TLV.
 */
package com.dalvonor.mpos.porting.trendit.oaf.key;

import java.io.Serializable;

public class PbocAttribute implements Serializable {

    private byte operationCode;

    private byte[] tlv;

 
    public PbocAttribute(byte operationCode) {
        this.operationCode = operationCode;
    }


    public PbocAttribute(byte operationCode, byte[] tlv) {
        this.operationCode = operationCode;
        this.tlv = tlv;
    }

   
    /**
     * operationCode stays 0 here, so callers cannot tell it apart from an explicit code 0.
     */
    public PbocAttribute(byte[] tlv) {
        super();
        this.tlv = tlv;
    }

    /**
     * 获 取operationCode
     * @return operationCode
     */
    public byte getOperationCode() {
        return operationCode;
    }

    /**
     * 获 取tlv
     * @return tlv
     */
    public byte[] getTlv() {
        return tlv;
    }
}
