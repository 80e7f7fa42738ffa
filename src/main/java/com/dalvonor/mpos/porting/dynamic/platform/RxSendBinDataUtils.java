package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

public class RxSendBinDataUtils {

    public static byte[] sendBinData(char seq, int type, String data) {
        String cosLenS = "";
        String tlvStr = "";
        switch (type) {
            case 1:
                cosLenS = DCTLVUtils.packSendTLV("02", data);
                tlvStr = "010101";
                break;
            case 2:
                cosLenS = DCTLVUtils.packSendTLV("02", data);
                tlvStr = "010102";
                break;
            case 3:
                tlvStr = "010103";
                break;
            default:
                break;
        }
        byte[] b = DCCharUtils.hexString2ByteArray(tlvStr + cosLenS);
        return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
                '\u001d', '\t', seq, b, '\u0003');
    }
}
