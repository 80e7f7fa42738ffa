package com.dalvonor.mpos.porting.dynamic.platform;

import android.text.TextUtils;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RxStartCSwiperSendOrRecUtil {

    private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd", Locale.ENGLISH);

    public static Map<String, String> dealStartCSwiper(Map<String, String> map) {
        Map<String, String> rtnMap = new HashMap<String, String>();
        String tlvStr = map.get("01");
        DCLogUtils.showLogD("类型" + tlvStr);
        if (!TextUtils.isEmpty(tlvStr)) {
            int type = 0;
            if ("02".equals(tlvStr)) {
                type = 2;
            } else if ("01".equals(tlvStr)) {
                type = 1;
            } else if ("03".equals(tlvStr)) {
                type = 3;
            } else if ("04".equals(tlvStr)) {
                type = 4;
            }
            rtnMap.put("01", "" + type);
        }

        String str = map.get("02");
        rtnMap.put("02", str);
        return rtnMap;
    }

    /**
     *
     * @param seq     序号
     * @param transType 交易类型，为4时金额填0且05标签为31
     * @param data    金额
     * @param type_01 请求厂商
     * @param type_02 请求功能
     * @return 打包后的指令
     */
    public static byte[] sendStartCSwiper(char seq, int transType, String data, char type_01, int type_02) {
        String tlvStr_01 = "", tlvStr_02 = "";
        // 请求厂商，十进制取两位
        String vendorID = Integer.toString(type_01);
        int lenStr = vendorID.length();
        switch (lenStr) {
            case 1:
                vendorID = "0" + vendorID;
                break;

            case 2:
                break;

            default:
                vendorID = vendorID.substring(lenStr - 2);
                break;
        }
        tlvStr_01 = DCTLVUtils.packSendTLV("01", vendorID);

        // 请求功能，十六进制取两位
        String funcFlag = Integer.toHexString(type_02);

        lenStr = funcFlag.length();

        switch (lenStr) {
            case 1:
                funcFlag = "0" + funcFlag;
                break;

            case 2:
                break;

            default:
                funcFlag = funcFlag.substring(lenStr - 2);
                break;
        }
        tlvStr_02 = DCTLVUtils.packSendTLV("02", funcFlag);
        String amount = 4 == transType ? "000000000000" : DCCharUtils.dealMoneyStr(data);
        String tag_05 = 4 == transType ? "31" : "00";
        byte[] b = DCCharUtils.hexString2ByteArray(tlvStr_01 + tlvStr_02
                + DCTLVUtils.packSendTLV("03", amount) + DCTLVUtils.packSendTLV("04", sdf_Tag_9A.format(new Date()))
                + DCTLVUtils.packSendTLV("05", tag_05));
        return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
                '\u00d1', '!', seq, b, '\u0003');
    }

}
