package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.util.HashMap;
import java.util.Map;

public class RxQrCodeSendOrRecUtil {

    public static Map<String, String> dealQrCodeInfo(Map<String, String> map) {
        Map<String, String> rtnMap = new HashMap<String, String>();
        String tlvStr = map.get("02");
        if (tlvStr != null)
            rtnMap.put("QRCODE", tlvStr);
        else {
            DCLogUtils.showLogD("没有获取到二维码数据。");
            rtnMap.put("QRCODE", "");
        }
        return rtnMap;
    }

    public static byte[] sendQrCodeOrder(char seq, int len) {
        String lenStr = Integer.toHexString(len);
        switch (lenStr.length()) {
            case 1:
                lenStr = "000" + lenStr;
                break;

            case 2:
                lenStr = "00" + lenStr;
                break;

            case 3:
                lenStr = "0" + lenStr;
                break;
            default: {
                lenStr = lenStr.substring(lenStr.length() - 4);
                break;
            }
        }
        String dStr = DCTLVUtils.packSendTLV("02", lenStr);
        byte[] orderData = DCCharUtils.hexString2ByteArray(dStr);
        return DCPackageOrder.getLRCSendOrder('L', 'K',
                '/', '\u0080', '#', seq, orderData,
                '\u0003');
    }
}
