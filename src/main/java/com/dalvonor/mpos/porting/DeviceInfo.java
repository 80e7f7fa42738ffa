/*
 * Plain holder of a device's identity, firmware and capability flags, returned by
 * DeviceController.getDeviceInfo.
 */
package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>DeviceInfo
 * <p/>
 * <b>描述:</b>设备基本信息
 */
public class DeviceInfo {

    /**
     * 设备生产商
     */
    public String manufacturer;

    /**
     * 设备型号
     */
    public String productModel;

    /**
     * 设备固件版本
     */
    public String firmwareVer;

    /**
     * 设备的唯一标识号
     */
    public String sn;

    public String PID;

    /**
     * 设备是否支持磁条卡
     */
    public boolean isSupportMagCard;

    /**
     * 设备是否支持IC卡
     */
    public boolean isSupportIcCard;

    /**
     * Together with the magnetic and IC flags, this covers the three CardType values.
     */
    public boolean isSupportRFCard;

    /**
     * 设备是否支持蓝牙通讯
     */
    public boolean isSupportBluetooth;

    /**
     * Both key-loaded flags default to false until the implementation sets them.
     */
    public boolean isWorkingKeyLoaded;

    public boolean isMasterKeyLoaded;
}
