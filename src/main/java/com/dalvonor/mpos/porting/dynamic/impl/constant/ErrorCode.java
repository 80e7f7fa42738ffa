/*
 * Integer error codes with a lookup that turns a code into a short Chinese message. The codes fall
 * into two bands. Values 1000 to 1011 cover general device and card-reading results, with 1000
 * meaning success. Values 2000 to 2015 cover transaction, Bluetooth, battery, firmware-file and
 * state errors. obtainErrMsg is a plain switch over these constants and returns an empty string
 * for any value it does not list.
 */
package com.dalvonor.mpos.porting.dynamic.impl.constant;

/**
 * description: 接口状态监听错误码
 */

public class ErrorCode {
    /**
     * 操作成功
     */
    public static final int DCSWIPER_ERROR_OK = 1000;

    /**
     * 一般错误
     */
    public static final int DCSWIPER_ERROR_FAILED = 1001;

    /**
     * 读卡号错误
     */
    public static final int DCSWIPER_ERROR_READ_CARDNUMBER = 1002;

    /**
     * 读磁道信息1错误
     */
    public static final int DCSWIPER_ERROR_READ_TRACK1 = 1003;

    /**
     * 读磁道信息2错误
     */
    public static final int DCSWIPER_ERROR_READ_TRACK2 = 1004;

    /**
     * 读磁道信息3错误
     */
    public static final int DCSWIPER_ERROR_READ_TRACK3 = 1005;

    /**
     * 请刷IC卡
     */
    public static final int DCSWIPER_ERROR_SWIPER_IC = 1006;

    /**
     * 设备正在通信中
     */
    public static final int DCSWIPER_ERROR_TRANSMITING = 1007;

    /**
     * 卡操作错误
     */
    public static final int DCSWIPER_ERROR_OPERATE_CARD = 1008;

    /**
     * 参数错误
     */
    public static final int DCSWIPER_ERROR_PARAM = 1009;

    /**
     * 需要刷卡
     */
    public static final int DCSWIPER_ERROR_NEED_SWIPER = 1010;

    /**
     * 超时
     */
    public static final int DCSWIPER_ERROR_TIMEOUT = 1011;


    /**
     * 交易拒绝
     */
    public static final int DCSWIPER_ERROR_TRANS_REFUSE = 2000;

    /**
     * 服务不允许
     */
    public static final int DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW = 2001;

    /**
     * 交易异常
     */
    public static final int DCSWIPER_ERROR_TRANS_EXCEPTION = 2002;

    /**
     * 蓝牙没有打开
     */
    public static final int DCSWIPER_ERROR_BLT_SERVICE_DONT_USE = 2003;

    /**
     * 原流程取消指令
     */
    public static final int DCSWIPER_ERROR_CANCEL = 2005;

    /**
     * 蓝牙异常断开
     */
    public static final int DCSWIPER_ERROR_BLUE_BREAK = 2006;

    /**
     * 刷卡与输密码超时
     */
    public static final int DCSWIPER_ERROR_TIMEOUT_CARD = 2007;
    /**
     * Follows 2007 without its own Javadoc. Constants are not declared in numeric order; for
     * example, 2004 appears after 2009.
     */
    public static final int DCSWIPER_ERROR_TIMEOUT_PIN = 2008;

    /**
     * 电量过低，交易失败
     */
    public static final int DCSWIPER_ERROR_Battery_ERR = 2009;

    /**
     * 不支持蓝牙ble
     */
    public static final int DCSWIPER_ERROR_BLE_NO_GAIN = 2004;

    /**
     * 文件不存在
     */
    public static final int DCSWIPER_ERROR_firmware_ERR = 2010;

    /**
     * 文件发送期间错误
     */
    public static final int DCSWIPER_ERROR_firmware_ERR_SEND = 2011;

    /**
     * 文件解析出错
     */
    public static final int DCSWIPER_ERROR_firmware_ERR_analysis = 2012;

    /**
     * 验证签名失败
     */
    public static final int DCSWIPER_ERROR_firmware_ERR_CheckSign = 2013;

    /**
     * 没有连接
     */
    public static final int STATE_NO_CONNECTED = 2014;

    /**
     * 没有初始化
     */
    public static final int STATE_NO_ERR_INIT = 2015;

    /**
     * Looks a code up in a switch. For example, 1011 gives the timeout message, while 9999 falls
     * to the default and gives an empty string, so an empty result alone does not say whether the
     * code was unknown.
     */
    public static String obtainErrMsg(int errCode) {

        // This initial value is overwritten by every branch, including the default.
        String errMsg = "";
        switch (errCode) {
            // Success also returns a message, so a non-empty result does not by itself mean
            // failure.
            case DCSWIPER_ERROR_OK:
                errMsg = "成功";
                break;
            case DCSWIPER_ERROR_FAILED:
                errMsg = "一般错误";
                break;
            case DCSWIPER_ERROR_READ_CARDNUMBER:
                errMsg = "读卡号错误";
                break;
            case DCSWIPER_ERROR_READ_TRACK1:
                errMsg = "读磁道1错误";
                break;
            case DCSWIPER_ERROR_READ_TRACK2:
                errMsg = "读磁道2错误";
                break;
            case DCSWIPER_ERROR_READ_TRACK3:
                errMsg = "读磁道3错误";
                break;
            case DCSWIPER_ERROR_SWIPER_IC:
                errMsg = "请刷IC卡";
                break;
            case DCSWIPER_ERROR_TRANSMITING:
                errMsg = "设备正在通信中";
                break;
            case DCSWIPER_ERROR_OPERATE_CARD:
                errMsg = "卡操作错误";
                break;
            case DCSWIPER_ERROR_PARAM:
                errMsg = "参数错误";
                break;
            case DCSWIPER_ERROR_NEED_SWIPER:
                errMsg = "需要刷卡";
                break;
            case DCSWIPER_ERROR_TIMEOUT:
                errMsg = "操作超时";
                break;
            case DCSWIPER_ERROR_TRANS_REFUSE:
                errMsg = "交易拒绝";
                break;
            case DCSWIPER_ERROR_TRANS_SERVICE_NOTALLOW:
                errMsg = "服务不允许";
                break;
            case DCSWIPER_ERROR_TRANS_EXCEPTION:
                errMsg = "交易异常";
                break;
            // The text for 2004 says BLE is unsupported and that the connection is forced to
            // classic Bluetooth, which goes beyond the constant's own comment.
            case DCSWIPER_ERROR_BLE_NO_GAIN:
                errMsg = "不支持蓝牙ble,强制设置为传统蓝牙";
                break;
            case DCSWIPER_ERROR_BLT_SERVICE_DONT_USE:
                errMsg = "蓝牙没有打开";
                break;
            case DCSWIPER_ERROR_CANCEL:
                errMsg = "原流程取消指令";
                break;
            case DCSWIPER_ERROR_BLUE_BREAK:
                errMsg = "蓝牙异常断开";
                break;
            case DCSWIPER_ERROR_Battery_ERR:
                errMsg = "电量过低，交易失败";
                break;
            case DCSWIPER_ERROR_firmware_ERR:
                errMsg = "文件不存在";
                break;
            case DCSWIPER_ERROR_firmware_ERR_SEND:
                errMsg = "文件发送期间错误";
                break;
            case DCSWIPER_ERROR_firmware_ERR_analysis:
                errMsg = "文件解析出错";
                break;
            case DCSWIPER_ERROR_firmware_ERR_CheckSign:
                errMsg = "验证签名失败";
                break;
            // This is ErrorCode's 2014. ResultCode declares a different STATE_NO_CONNECTED with
            // the value 331003, so the two must not be swapped when matching codes.
            case STATE_NO_CONNECTED:
                errMsg = "蓝牙未连接";
                break;
            case STATE_NO_ERR_INIT:
                errMsg = "没有初始化";
                break;
            // Reached for any value outside the listed cases, which includes
            // DCSWIPER_ERROR_TIMEOUT_CARD and DCSWIPER_ERROR_TIMEOUT_PIN.
            default:
                errMsg = "";
                break;
        }
        return errMsg;
    }
}
