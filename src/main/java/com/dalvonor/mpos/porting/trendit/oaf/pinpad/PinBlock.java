/*
 * Holds the result of a PIN-pad reply: an input status taken from the response code and, on
 * success, a PIN block and optional random bytes cut from the data. The constructor fixes the
 * status and fields once. ClearPinBlock wipes the block later, and the getters return the stored
 * arrays themselves.
 */
package com.dalvonor.mpos.porting.trendit.oaf.pinpad;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

//加密pinblock数据

public class PinBlock implements Serializable
{
    /**
     * An empty resp gives status 2; a resp rejected by ParseRespondCode, or an empty aData, gives
     * 1; otherwise the status is 0. Data layout: byte 0 type, byte 1 length, bytes 2-9 the block
     * when the length is 8, bytes 10-17 random bytes when the type is 1. Example: an 18-byte aData
     * of type 1 and length 8 fills both arrays; a 10-byte one leaves pinRandom null.
     */
    public PinBlock(byte[] aData, byte[] resp)
    {
        if(resp.length==0){
            pininputstatus=2;
            return;  //读卡
        }
        pininputstatus=1;
        if(!ParseRespondCode.isRespondSuccess(resp)){
            return;//失败
        }
        if (aData.length<1)
        {
            return;
        }
        pininputstatus = 0;  //设置为成功
		
		// A single data byte still counts as success, with an empty block.
		if(aData.length == 1){
			pinblocklen=0;
			pinblockdata = new byte[pinblocklen];
		}else{
			byte[] typedata = new byte[1];
			System.arraycopy(aData, 0, typedata, 0, 1);
			type = typedata[0];
			pinblocklen = aData[1];
			if(pinblocklen == 8 && aData.length >= 10){
				pinblockdata = new byte[8];
				System.arraycopy(aData, 2, pinblockdata, 0,8);
			}
			if(type==1 && aData.length >= 18){
				pinRandom = new byte[8];
				System.arraycopy(aData, 10, pinRandom, 0,8);
			}
		}
		
    }

    /**
     * 方法描述：清除所有pinpadpinblockdata数据，用于安全考虑
     * @param: 无
     * @return: 无
     */
    public void ClearPinBlock()
    {
        // The block is zeroed in place, so arrays already handed out by getpinblockdata see zeros
        // too. type and pinRandom are left as they were.
        this.pininputstatus = 1;
        this.pinblocklen=0;
        if (pinblockdata!=null)
        {
            for (int j = 0; j < pinblockdata.length; j++)
            {
                this.pinblockdata[j]=0;
            }
        }
    }

    private int pininputstatus; //密码键盘输入状态 0成功  1失败  2读卡

    private int pinblocklen;
    private byte[] pinblockdata;
    private int type;
    private byte[] pinRandom;
    
    public byte[] getPinRandom(){
    	return pinRandom;
    }
    
    public int getType(){
    	return type;
    }

    public byte[] getpinblockdata()
    {
        return pinblockdata;
    }

    //长度
    public int getpinblocklen()
    {
        return pinblocklen;
    }

    //状态
    public int getpininputstatus()
    {
        return this.pininputstatus;
    }
}
