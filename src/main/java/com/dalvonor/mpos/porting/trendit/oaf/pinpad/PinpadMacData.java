/*
 * Splits a MAC reply into a type byte, MAC bytes and sometimes random bytes. Type 5 carries 8 MAC
 * bytes from offset 1, and macRandom stays null. Any other type carries 4 MAC bytes from offset 1,
 * plus 4 random bytes from offset 5 when at least 9 bytes arrive, or else an empty array. Null,
 * empty or too-short input leaves macdata null.
 */
package com.dalvonor.mpos.porting.trendit.oaf.pinpad;

import java.io.Serializable;

//生成mac数据
public class PinpadMacData implements Serializable
{
    public PinpadMacData(byte[] data)
    {
        if(data==null || data.length==0)
            return;

        if(data.length<1) {
            return;
        }

        type = data[0];
        if(type==5){
            if(data.length < 9) {
                return;
            }
            macdata = new byte[8];
            System.arraycopy(data, 1, macdata, 0,8);
        }else{
            if(data.length < 5) {
                return;
            }
            macdata = new byte[4];
            System.arraycopy(data, 1, macdata, 0,4);
            if(data.length>=9){
                macRandom = new byte[4];
                System.arraycopy(data, 5, macRandom, 0,4);
            }else{
                macRandom = new byte[0];
            }
        }
    }

    private byte[] macdata;
    private int type;
    private byte[] macRandom;

    public byte[] getMacData()
    {
        return macdata;
    }
    
    public int getType(){
    	return type;
    }
    public byte[] getmacRandom(){
    	return macRandom;
    }
}
