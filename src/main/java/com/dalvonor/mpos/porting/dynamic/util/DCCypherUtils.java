/*
 * Unwraps an encrypted payload: when DcConstant.isEncFlag is set, it decrypts with
 * DES3Utils.decryptECBMode under the TEk_ENCKey key, reads a two-byte length prefix and returns
 * only that many bytes; otherwise the input passes through unchanged.
 */
package com.dalvonor.mpos.porting.dynamic.util;

/**
 * 密码运算算法类
 */
public class DCCypherUtils {


    // TEK 解密，密钥用该 TEk_ENCKey
    public static byte[] desDecrypt(byte[] encText) {
        if (DcConstant.isEncFlag) {
            DCLogUtils.showLogD("待解密数据:" + DCCharUtils.showResult16Str(encText));
            byte[] decText = DES3Utils.decryptECBMode(DCCharUtils.StringToByteArray(DcConstant.TEk_ENCKey), encText);
            if (decText == null || decText.length < 2)
                return null;

            DCLogUtils.showLogD("解密后数据：" + DCCharUtils.showResult16Str(decText));

            byte dl1 = decText[0];
            byte dl2 = decText[1];

            // The prefix is read high byte first; it must not claim more bytes than follow it, or
            // null is returned, and any bytes after the payload are dropped.
            int dataLen = (DCCharUtils.byte2char(dl1) << 8) + DCCharUtils.byte2char(dl2);
            DCLogUtils.showLogD(" dataLen::" + dataLen);
            if (dataLen > decText.length - 2)
                return null;
            byte[] decData = new byte[dataLen];
            System.arraycopy(decText, 2, decData, 0, dataLen);
            DCLogUtils.showLogD(DCCharUtils.showResult16Str(decData));
            return decData;
        } else {
            return encText;
        }

    }
}
