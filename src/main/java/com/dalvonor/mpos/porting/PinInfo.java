package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>PinInfo
 * <p/>
 * <b>描述:</b>输入密码的加密结果
 */
public class PinInfo {

    /**
     * 输入密码的长度
     */
    public int pinLength;

    /**
     * 经过加密的PINBlock
     */
    public byte[] pinBlock;
}
