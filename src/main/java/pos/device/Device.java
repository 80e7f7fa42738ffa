/*
 * Contract for a POS terminal. Its functions are reached as modules looked up by DeviceType,
 * alongside clock sync, cancellation, device info and teardown.
 */
package pos.device;

import java.util.Date;

/**
 * 设备
 */
public interface Device {

    public void open();

    /**
     * 根据模块类型，获取对应的模块
     */
    public Module getModule(DeviceType type);

    /**
     * 同步时间
     */
    public void syncTime(Date date);

    public void destroy();

    /**
     * 记录最近使用时间
     */
    public void setLastUsed(Date date);

    /**
     * 取消当前操作
     */
    public void cancel();

    /**
     * 返回设备信息
     */
    public DeviceInfo2 getDeviceInfo();
}
