/*
 * Read-only view of a device's identity and state: version, model and serial number, secure and
 * locked flags, which card interfaces (PIN, RF, IC) it supports, and property maps looked up by
 * section.
 */
package pos.device;

import java.util.HashMap;

public interface DeviceInfo2 {
    /**
     * 是否启用
     */
    public boolean isEnabled();

    /**
     * 设备版本
     */
    public String getVersion();

    /**
     * 是否安全机具
     */
    public boolean isSecure();

    /**
     * 是否锁定
     */
    public boolean isLocked();

    /**
     * 机型
     */
    public String getModel();

    /**
     * 序列号
     */
    public String getSerialNo();

    /**
     * 设备型号
     */
    public DeviceModel getDeviceModel();

    /**
     * 获取设备属性信息
     */
    public HashMap<String, String> getProperties(String section);

    /**
     * 是否支持pin卡
     */
    public boolean supportsPin();

    /**
     * 是否支持rf卡
     */
    public boolean supportsRf();

    /**
     * 是否支持ic卡
     */
    public boolean supportsIc();
}
