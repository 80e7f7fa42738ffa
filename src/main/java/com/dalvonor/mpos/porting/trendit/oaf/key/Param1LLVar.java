/*
 * Frames an operation code and a TLV block as one array: the op byte, two length bytes from
 * ByteUtils.int2BCDByteArray of the TLV length, then the TLV bytes, so a 20-byte TLV yields 23
 * bytes.
 */
package com.dalvonor.mpos.porting.trendit.oaf.key;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;

import java.io.Serializable;

public class Param1LLVar implements Serializable {

    private int op; 
    private byte[] tlv; 

    public Param1LLVar(int op, byte[] tlv) {
        this.tlv = tlv;
        this.op = op;
    }

    public byte[] toBytes() {
        int length = tlv.length;
        byte[] nBcdArray = new byte[3 + length];
        byte[] lenbyte = ByteUtils.int2BCDByteArray(length);
        // The cast keeps only the low 8 bits of op.
        nBcdArray[0] = (byte) op;
        nBcdArray[1] = lenbyte[0];
        nBcdArray[2] = lenbyte[1];
        System.arraycopy(tlv, 0, nBcdArray, 3, tlv.length);
        return nBcdArray;
    }
}
