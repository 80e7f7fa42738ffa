/*
 * Describes a device as plain public fields. These cover its identity strings, which card readers
 * it supports, and whether master and working keys have been loaded. toString lists every field on
 * one line.
 */
package com.dalvonor.mpos.porting.smit;

/**
 * 设备信息
 * 
 */
public class DeviceInfo {
    public String manufacturer;                        // 厂商名称
    public String productModel;                        // 设备型号
    public String sn ;                                 // 设备序号
    public String PID;                                 // 设备PID
    public String firmwareVer;                         // 固件版本
    /**
     * Each boolean here stays false until a caller sets it, so an unfilled object reports no
     * support and no loaded keys.
     */
    public boolean isSupportBluetooth;                 // 是否支持蓝牙
    public boolean isSupportIcCard;                    // 是否支持插卡
    public boolean isSupportMagCard;                   // 是否支持刷卡
    public boolean isSupportRFCard;                    // 是否支持非接卡
    /**
     * Only records a state reported by whoever fills this object; nothing here checks or updates
     * it.
     */
    public boolean isMasterKeyLoaded;                  // 是否已经下载主密钥
    public boolean isWorkingKeyLoaded;                 // 是否已经下载工作密钥

    @Override
    public String toString() {
        // String fields are quoted in the output, and booleans print as unquoted true or false.
        return "DeviceInfo{" +
                "manufacturer='" + manufacturer + '\'' +
                ", productModel='" + productModel + '\'' +
                ", sn='" + sn + '\'' +
                ", PID='" + PID + '\'' +
                ", firmwareVer='" + firmwareVer + '\'' +
                ", isSupportBluetooth=" + isSupportBluetooth +
                ", isSupportIcCard=" + isSupportIcCard +
                ", isSupportMagCard=" + isSupportMagCard +
                ", isSupportRFCard=" + isSupportRFCard +
                ", isMasterKeyLoaded=" + isMasterKeyLoaded +
                ", isWorkingKeyLoaded=" + isWorkingKeyLoaded +
                '}';
    }
}
