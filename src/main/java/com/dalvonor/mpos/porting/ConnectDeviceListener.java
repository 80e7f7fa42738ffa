package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>ConnectDeviceListener
 * <p/>
 * <b>描述:</b>设备连接的监听器
 */
public interface ConnectDeviceListener {

    /**
     * 设备连接成功的回调函数
     */
    void connectSuccess();

    /**
     * 设备连接失败的回调函数
     *
     * @param exception 连接失败信息
     */
    void connectFailed(final MPOSException exception);
}
