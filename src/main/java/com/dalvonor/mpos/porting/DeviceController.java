package com.dalvonor.mpos.porting;

import android.content.Context;

/**
 * <b>Title:</b>DeviceController
 * <p/>
 * <b>描述:</b>支持设备控制器接口，该接口由支持设备的提供方厂商实现
 */
public interface DeviceController {

    /**
     * 初始化设备控制器
     *
     * @param context 调起设备链接时使用的Activity
     */
    boolean init(final Context context);

    /**
     * 向设备写入密钥
     *
     * @param keyType    密钥类型
     * @param key        密钥数据
     * @param checkValue 密钥校验值
     * @return 写入结果：true为成功，false为失败
     */
    boolean loadKey(final KeyType keyType, final byte[] key, final byte[] checkValue);

    /**
     * 连接设备
     * @param address 设备地址
     * @param connectDeviceListener 设备链接的监听器。
     *
     */
    void connectDevice(final String address, final ConnectDeviceListener connectDeviceListener);

    /**
     * 设备断开
     * @return 设备断开结果：true为成功，false为失败
     */
    boolean disconnectDevice();

    /**
     * 获取设备的基本信息（包括固件版本，设备标识符号等信息）
     * @return 设备基础信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 释放设备控制器
     *
     * @return 释放结果：true为成功，false为失败
     */
    boolean finish();

    /**
     * 设备读卡
     *
     * @param timeout          读卡超时时长
     * @param supportCardType  支持的卡类型，1-磁条卡，2-ic卡，4-rf卡。可填入多个，如要支持磁条卡和ic卡则填入3即可
     * @param readCardListener 读卡监听信息，读卡相关的信息均通过此监听器返回
     */
    void readCard(long timeout, int supportCardType, ReadCardListener readCardListener);

    /**
     * 等待输入密码
     *
     * @param timeout             等待输入密码超时信息
     * @param pinBlockFlag        设备支持的PIN加密算法类型
     * @param cardNo              卡号
     * @param inputPinListener    输入密码结果监听器
     */
    void startInputPin(long timeout, int pinBlockFlag, String cardNo, InputPinListener inputPinListener);

    /**
     * 取消读卡
     *
     * @return 取消读卡结果：true为成功，false为失败
     */
    boolean cancelReadCard();

    /** 计算MAC
     *
     * @param macData 需要计算MAC的数据
     * @return MAC的计算结果
     * @throws MPOSException
     */
    String calcMAC(String macData) throws MPOSException;
}
