package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

/**
 * 设备查询、设置与管理请求类接口
 * 该接口提供版本查询，系统参数设置，系统重启，停止运行等功能。
 *
 */
public interface RequestDeviceInterface {

    /***
     * requestBTMacAddressAndName  Get mac、name
     */
    void requestBTMacAddressAndName();


    /** requestSetBleName Set ble bluetooth device name
     * @param destBtname bluetooth device name
    */
    void requestSetBleName(String destBtname);
    /** requestSetBleMac Set ble bluetooth device mac
     * @param destBtname bluetooth device mac
     */
    void requestSetBleMac(String destBtname);

    /**
     * 设置国密证书密钥
     */

    void requestSetPsam(String key,String certPest);

    /*requestMposBackMain*/
    void requestMposBackMain();

    /***
     * resetMpos  Reset Mpos
     */
    void requestMposReset();

    /**
     * 生成随机数
     */
    void requestRandom();


    /**
     * Answered through onReceiveGetSn, whose comment names this request.
     */
    void requestGetDeviceSn();

    /**
     * setSN Set device sn
     *
     * @param destSn sn No
     */
    void requestSetSn(String destSn);


    /**
     * Answered through onReceiveDeviceInfo, whose comment names this request.
     */
    void requestDeviceInfo();

    /**
     * RequestDevQRCode
     **/
    void requestDevQRCode(int qrWidth, int qrHeight, int padding, int sLevel, int timeOut, int encode, int gray, String qrText);

    /***
     * requestCloseDevice
     * power-down Device
     *
     */
    void requestCloseDevice();

    /***
     * RequestGetBatteryState
     *
     */
    void onRequestBatteryState();

    /**
     * Request OTADownload Device OAM OTADownload url
     * @param strUrl  OTAurl
     */
    void onOTAUpdate(String strUrl);

    /**
     * OTA Abort update
     */
    void requestCancelOTA();

    /**
     * RequestStartOTA start loadOTA
     * @param filePath  update file path
     */
    void requestStartOTA(String filePath);

}
