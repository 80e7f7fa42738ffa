package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>InputPinListener
 * <p/>
 * <b>描述:</b>输入密码监听器
 */
public interface InputPinListener {

    /**
     * 输入密码成功的回调方法
     *
     * @param pinInfo 输入密码的加密结果
     */
    void onSuccess(PinInfo pinInfo);

    /**
     * 输入密码失败的回调方法
     *
     * @param exception 输入密码失败信息
     */
    void onError(final MPOSException exception);
}
