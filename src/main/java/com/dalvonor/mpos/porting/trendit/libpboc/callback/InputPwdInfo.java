/*
 * Request data that EmvL2.jniInputPwd fills with amount, PIN try count and encryption way, then
 * posts on the EventBus for a subscriber to read.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

public class InputPwdInfo {

    /**
     * Three distinct int codes, 0, 1 and 2; nothing in this class checks that iccEncryptWay holds
     * one of them.
     */
    public final static int SDK_PED_IC_ONLINE_PIN = 0;
    public final static int SDK_PED_IC_OFFLINE_PIN = 1;
    public final static int SDK_PED_MAG_PIN = 2;

    private String amount;
    private int pinTryCount;
    private int iccEncryptWay;

    public InputPwdInfo() {
    }

    public String getAmount() {
        return amount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }

    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }
}
