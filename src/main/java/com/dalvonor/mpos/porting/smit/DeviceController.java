package com.dalvonor.mpos.porting.smit;

import android.content.Context;

import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.ReadCardListener;

/**
 * <pre>
 * Pos前置机移植接口类
 * 
 * 读卡、输入密码、计算MAC
 * 
 * 错误码放在MPOSException
 * </pre>
 * 
 */
public interface DeviceController {

    /**
     * 连接设备.
     * 
     * @param context        上下文
     * @param deviceAddress  设备地址
     * @param conDevListener 连接监听
     */
    void connectDevice(Context context, String deviceAddress, ConnectDeviceListener conDevListener);

    /**
     * 断开设备.
     * 
     * @return 是否成功
     */
    boolean disconnectDevice();

    /**
     * 获取设备信息.
     * 
     * @return 设备信息
     */
    DeviceInfo getDeviceInfo();

    /**
     * 加载密钥.
     * 
     * @param keyType  密钥类型
     * @param key      密钥
     * @param checkVal 校验值
     * @return 是否加载成功
     */
    boolean loadKey(KeyType keyType, byte[] key, byte[] checkVal);

    /**
     * 开始读取卡信息
     * 
     * @param timeoutMS        读卡超时时间
     * @param cardType         卡类型
     * @param readCardListener 读卡监听
     */
    void readCard(long timeoutMS, int cardType, ReadCardListener readCardListener);

    /**
     * 停止读卡
     * 
     * @return 是否成功
     */
    boolean cancelReadCard();

    /**
     * 开始输入密码
     * 
     * @param timeoutMS      输入密码超时时间
     * @param maxPinLen      最大输入密码长度
     * @param modulus        公钥模数
     * @param inputPinListener 结果监听
     */
    void startInputPin(long timeoutMS, int maxPinLen, String modulus, InputPinListener inputPinListener);

    /**
     * 计算MAC值.
     * 
     * @param data MAC算法的原始数据
     * @return MAC值
     */
    String calcMAC(String data) throws MPOSException;
}
