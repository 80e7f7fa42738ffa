package com.dalvonor.mpos.porting.dynamic.manager;

import android.os.Handler;

import com.dalvonor.mpos.porting.dynamic.platform.RxCalcMacSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxDevInfoSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGet59SendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetBatteryStatusUtils;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetICCardInfoSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetNumberSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetPinSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxQrCodeSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxStartCSwiperSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCCheckReturnData;
import com.dalvonor.mpos.porting.dynamic.util.DCCypherUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCList2Map;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;
import com.dalvonor.mpos.porting.dynamic.model.TLVModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DCSwipeResultManager {

    /**
     * 单例
     */
    private static volatile DCSwipeResultManager resultManager = null;

    /**
     * 创建DCSwipeResultManager
     * 
     * @return DCSwipeResultManager 实例
     */
    public static DCSwipeResultManager createSwipeManager() {
        DCLogUtils.showLogE("createDCSwipeResultManager");
        if (resultManager == null) {
            synchronized (DCSwipeResultManager.class) {
                if (resultManager == null) {
                    DCLogUtils.showLogD("blueResultManager is null...");
                    resultManager = new DCSwipeResultManager();
                }
            }
        }
        return resultManager;
    }

    /**
     * 检测错误信息
     * 
     * @param errorCode
     *            错误码
     * @param handler
     *            消息处理接口
     */

    private static void checkError(String errorCode, Handler handler) {
        if ("0001".equals(errorCode)) {
            handler.sendEmptyMessage(1001);
        } else if ("0002".equals(errorCode)) {
            handler.sendEmptyMessage(1011);
        } else if ("0003".equals(errorCode)) {
            handler.sendEmptyMessage(1008);
        } else if ("0007".equals(errorCode)) {
            handler.sendEmptyMessage(2005);
        } else if ("0008".equals(errorCode)) {
            handler.sendEmptyMessage(2006);
        } else if ("0009".equals(errorCode) || "0010".equals(errorCode)) {
            // 这两个错误码不发送消息
        } else {
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * 处理共同的返回值
     * 
     * @param tb
     *            字节数据
     * @param isDesDecrypt
     *            是否进行 DES 解密
     * @param flagNo
     *            列表转换方式
     * @return 返回值Map
     */
    private static Map<String, String> dealCommonData(byte[] tb, boolean isDesDecrypt, int flagNo) {
        if (tb != null && tb.length > 5) {
            byte retCode0 = tb[4];
            byte retCode1 = tb[5];
            if ((retCode0 == '0') && (retCode1 == '0')) {
                int len = tb.length - 6;
                byte[] tb_1 = new byte[len];
                System.arraycopy(tb, 6, tb_1, 0, len);
                ArrayList<TLVModel> termList;
                if (isDesDecrypt) {

                    tb_1 = DCCypherUtils.desDecrypt(tb_1);
                }
                termList = DCCharUtils.praseTLVStr(tb_1);
                return DCList2Map.list2Map(termList, flagNo);
            }
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("0000", "0001");
        return map;
    }

    /**
     * 返回码是否为正常（"00"）
     * 
     * @param tb
     *            字节数据
     * @return boolean类型
     */
    private static boolean isReturnSuccess(byte[] tb) {
        boolean flag = false;
        if (tb != null && tb.length > 5) {
            byte retCode0 = tb[4];
            byte retCode1 = tb[5];
            if ((retCode0 == '0') && (retCode1 == '0')) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 去除返回数据头信息，校验XOR
     * 
     * @param tb
     *            传入字节数据
     * @return 合法字节数据
     */
    private byte[] verifyRevBytes(byte[] tb) {

        if (tb == null) {
            return null;
        }
        // 仅返回错误码
        if (tb.length == 2 && tb[0] == '0' && tb[1] == '7') {
            return tb;
        }
        if (tb.length == 2 && tb[0] == '3' && tb[1] == '4') {
            return tb;
        }
        if (tb.length == 2 && tb[0] == '2' && tb[1] == '2') {
            return tb;
        }
        if (tb.length < 4) {
            return null;
        }
        // 第2、3字节为数据长度
        byte lenH = tb[2];
        byte lenL = tb[3];
        DCLogUtils.showLogD("BM lenH::" + (int) DCCharUtils.byte2char(lenH) + ">>>" + "lenL::" + (int) DCCharUtils.byte2char(lenL));
        int len = (DCCharUtils.byte2char(lenH) << 8) + DCCharUtils.byte2char(lenL);
        DCLogUtils.showLogD("dataLen::" + len);
        if (len < 0 || len + 4 > tb.length - 2) {
            return null;
        }
        byte[] tb_1 = new byte[len + 4];
        System.arraycopy(tb, 2, tb_1, 0, len + 4);
        DCLogUtils.showLogD("tb::" + DCCharUtils.showResult16Str(tb_1));
        String xorStr = new String(DCCharUtils.ByteToCharArray(tb_1));
        DCLogUtils.showLogD("xorStr::" + xorStr);

        if (DCCharUtils.checkOutStr_XOR(xorStr)) {
            DCLogUtils.showLogD("LRC 校验失败...");
            return null;
        }

        byte[] tb_2 = new byte[len];
        System.arraycopy(tb, 4, tb_2, 0, len);
        return tb_2;
    }

    /**
     * 从核心板获取返回字节数据，解析获取设备信息
     * 
     * @param tb
     *            字节数据
     * @return 设备信息
     */
    public Map<String, String> getDeviceInfo(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getDeviceInfo----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u00f1', '\u0001')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }

        Map<String, String> map = dealCommonData(tb, false, 1);
        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxDevInfoSendOrRecUtil.dealDeviceInfo(map);
    }

    /**
     * 解析设备返回数据，解析获取设备信息
     * 
     * @param tb
     *            字节数据
     * @return 设备信息
     */
    public Map<String, String> getDeviceInfoData(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getDeviceInfo----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u00f1', '\u0001')) {
            return null;
        }

        Map<String, String> map = dealCommonData(tb, false, 1);
        if ("0001".equals(map.get("0000"))) {
            return null;
        }

        return RxDevInfoSendOrRecUtil.dealDeviceInfoData(map);
    }

    /**
     * 重置设备
     * 
     * @param tb
     *            设备返回字节
     * @return boolean boolean类型
     */
    public boolean ResetPos(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager ResetPos----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u001d', '\b')) {
            return false;
        }
        return isReturnSuccess(tb);
    }

    /**
     * 关闭设备
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return boolean boolean类型
     */
    public boolean Shutdown(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getDeviceInfo----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001d', '\t')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return false;
        }
        if (isReturnSuccess(tb)) {
            return true;
        } else {
            handler.sendEmptyMessage(1001);
            return false;
        }
    }

    /**
     * 发送二进制字节数据
     * 
     * @param tb
     *            设备返回字节
     * @return boolean boolean类型
     */
    public boolean sendBinData(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager sendBinData----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u001d', '\t')) {
            return false;
        }
        return isReturnSuccess(tb);
    }

    /**
     * 写入主密钥
     * 
     * @param tb
     *            设备返回字节
     * @return boolean boolean类型
     */
    public boolean loadMainKey(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager loadMainKey----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u001e', '\u0003')) {
            return false;
        }
        return isReturnSuccess(tb);
    }

    /**
     * 写入工作密钥
     * 
     * @param tb
     *            设备返回字节
     * @return boolean boolean类型
     */
    public boolean loadWorkKey(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager loadMainKey----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u001e', '\u0004')) {
            return false;
        }
        return isReturnSuccess(tb);
    }

    /**
     * 读取PIN
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return PIN字段
     */
    public String getPinBlock(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getPinBlock27----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001a', '!')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }
        Map<String, String> map = dealCommonData(tb, false, 2);

        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxCalcMacSendOrRecUtil.dealCalcMacInfo(map);
    }

    /**
     * 读取PIN
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return PIN字段
     */
    public String getPinBlock84(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getPinBlock84----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001e', '!')) {
            String errorCode = errorMap.get("0000");
            if ("0002".equals(errorCode)) {
                handler.sendEmptyMessage(2008);
                return null;
            } else {
                checkError(errorCode, handler);
                return null;
            }
        }
        Map<String, String> map = dealCommonData(tb, false, 2);

        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxGetPinSendOrRecUtil.dealGetpin84(map, handler);
    }

    /**
     * 计算MAC
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return MAC字段
     */
    public String calcMac(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager calcMac----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001e', '\u0005')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }
        Map<String, String> map = dealCommonData(tb, false, 2);
        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxCalcMacSendOrRecUtil.dealCalcMacInfo(map);
    }

    /**
     * 获取电池状态
     * 
     * @param tb
     *            设备返回字节
     * @return 电池状态，失败返回-1
     */
    public int getBatteryStatus(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getDeviceInfo----------");
        tb = verifyRevBytes(tb);
        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u001d', '\u0010')) {
            return -1;
        }

        Map<String, String> map = dealCommonData(tb, false, 2);
        if ("0001".equals(map.get("0000"))) {
            return -1;
        }

        return RxGetBatteryStatusUtils.dealGetBatteryStatus(map);
    }

    /**
     * 获取IC卡资源和刷卡信息
     * 
     * @param transType
     *            交易类型
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return IC卡信息
     */
    public Map<String, String> dealPBOCStandTrans(int transType, byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager sendPBOCStandTrans----------");
        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001c', '\u0005')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }

        Map<String, String> map = dealCommonData(tb, false, 2);
        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxGetICCardInfoSendOrRecUtil.dealPBOCStandTrans(transType, map, handler);
    }

    /**
     * 获取IC卡资源和获取刷卡信息
     * 
     * @param transType
     *            交易类型
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return IC卡信息
     */
    public Map<String, String> dealPBOCStandTransEMV(int transType, byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager sendPBOCStandTrans----------");

        tb = verifyRevBytes(tb);

        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u001c', '\b')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }

        Map<String, String> map = dealCommonData(tb, false, 2);
        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxGetICCardInfoSendOrRecUtil.dealPBOCStandTrans(transType, map, handler);
    }

    /**
     * 获取二维码 标准指令
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return 二维码信息
     */

    public Map<String, String> getQRCode(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getQRCode----------");

        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u0080', '#')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }
        Map<String, String> map = dealCommonData(tb, DcConstant.isEncFlag, 1);

        if (map == null || "0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        errorMap.putAll(map); // 返回数据
        return RxQrCodeSendOrRecUtil.dealQrCodeInfo(errorMap);
    }

    /**
     * 获取卡号
     * 
     * @param tb
     *            设备返回字节
     * @param handler
     *            传递消息线程
     * @return 卡号信息
     */
    public Map<String, String> getCardNumber(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager getCardNumber----------");

        tb = verifyRevBytes(tb);
        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u00d1', '"')) {
            String errorCode = errorMap.get("0000");
            checkError(errorCode, handler);
            return null;
        }
        Map<String, String> map = dealCommonData(tb, false, 2);

        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxGetNumberSendOrRecUtil.dealGetNumber(map, handler);
    }

    /**
     * 获取59域信息 标准指令
     * 
     * @param tb
     *            设备返回字节
     * @return 59域信息
     */
    public Map<String, String> get59(byte[] tb) {
        DCLogUtils.showLogD("----------DCSwipeResultManager get59----------");
        tb = verifyRevBytes(tb);

        if (DCCheckReturnData.checkData(new HashMap<String, String>(), tb, '\u0080', '!')) {
            return null;
        }
        Map<String, String> map = dealCommonData(tb, false, 1);
        if ("0001".equals(map.get("0000"))) {
            return null;
        }

        return RxGet59SendOrRecUtil.dealGet59(map);
    }

    /**
     * 启动刷卡
     * 
     * @param tb
     *            设备返回字节
     * 
     * @param handler
     *            传递消息线程
     * @return 刷卡信息，失败返回null
     */

    public Map<String, String> startCSwiper(byte[] tb, Handler handler) {
        DCLogUtils.showLogD("----------DCSwipeResultManager startCSwiper----------");

        tb = verifyRevBytes(tb);

        Map<String, String> errorMap = new HashMap<String, String>();
        if (DCCheckReturnData.checkData(errorMap, tb, '\u00d1', '!')) {
            String errorCode = errorMap.get("0000");
            if ("0002".equals(errorCode)) {
                handler.sendEmptyMessage(2007);
                return null;
            } else {
                checkError(errorCode, handler);
                return null;
            }
        }
        Map<String, String> map = dealCommonData(tb, false, 2);

        if ("0001".equals(map.get("0000"))) {
            handler.sendEmptyMessage(1001);
            return null;
        }

        return RxStartCSwiperSendOrRecUtil.dealStartCSwiper(map);
    }

    /**
     * 清理操作
     */
    public void onDestroy() {
        resultManager = null;
    }
}
