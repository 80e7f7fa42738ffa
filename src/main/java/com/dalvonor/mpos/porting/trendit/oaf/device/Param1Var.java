/*
 * Frames a one-byte opcode followed by a payload: toBytes returns a new array of data.length + 1
 * bytes, with op at index 0 and data from index 1.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class Param1Var implements Serializable {
    private byte[] data;
    private int op;

    public Param1Var(int op, byte[] data){
        this.data=data;
        this.op=op;
    }

    public byte[] toBytes(){
        int len=data.length;
     byte[] result=new byte[len+1];
        // The cast keeps only the low eight bits, so op 300 is sent as 44.
        byte[] temp = new byte[]{(byte)op}; // convert op to byte
        result[0]=temp[0];
       System.arraycopy(data, 0, result, 1, len);
        return result;
    }
}
