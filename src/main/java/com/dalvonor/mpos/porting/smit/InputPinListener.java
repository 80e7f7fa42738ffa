package com.dalvonor.mpos.porting.smit;

/**
 * 输入密码监听
 * 
 */
public interface InputPinListener {
    /**
     * 输入密码成功
     * 
     * @param pinInfo 加密后的PINBLOCK
     */
    void onSuccess(PinInfo pinInfo);

    /**
     * 输入密码失败
     * 
     * @param exception 异常
     */
    void onError(MPOSException exception);
}
