package com.dalvonor.mpos.porting.smit;

/**
 * 设备连接监听
 * 
 */
public interface ConnectDeviceListener {

    /**
     * 连接成功
     */
    void connectSuccess();

    /**
     * 连接失败
     */
    void connectFailed(MPOSException exception);
}
