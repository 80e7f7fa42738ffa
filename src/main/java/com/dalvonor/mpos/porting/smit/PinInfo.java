/*
 * Holds an encrypted PIN block and the PIN length; toString shows the block as hex.
 */
package com.dalvonor.mpos.porting.smit;

import app.pos.bridge.HexUtil;

/**
 * 密码信息
 * 
 */
public class PinInfo {

    public byte[] pinBlock;
    public int pinLength;

    @Override
    public String toString() {
        return "PinInfo{" +
                "pinBlock=" + HexUtil.bytesToHex(pinBlock) +
                ", pinLength=" + pinLength +
                '}';
    }
}
