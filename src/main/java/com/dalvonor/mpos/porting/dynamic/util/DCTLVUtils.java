/*
 * Builds a hex TLV string by putting a length field between tag and value, using BER-style long
 * forms prefixed 81 or 82 once the value exceeds 127 bytes.
 */
package com.dalvonor.mpos.porting.dynamic.util;

public class DCTLVUtils {

    /**
     * 需要上送的TLV值统一封装逻辑
     *
     * @param T TAG 16进制值
     * @param V value 16进制值
     * @return 成功，返回打包后TLV；异常，返回null
     */
    public static String packSendTLV(String T, String V) {
        int length = V.length();
        // V is hex text with two chars per byte, so an odd length is rejected with null; val is
        // the byte count.
        if (length % 2 != 0) {
            DCLogUtils.showLogE("TLV value length need to be even.");
            return null;
        }
        int val = length / 2;

        if (length <= 254) {
            // L字段只有一位，<=254时
            char ch = (char) val;
            String lv = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + ch));
            return T + lv + V;
        } else if (256 <= length && length <= 510) {
            // L字段只有2位，128<=val<=255时, tag后需多一个字节“81”
            char ch = (char) val;
            String lv = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + ch));
            return T + "81" + lv + V;

        } else {
            // L字段有3位，val>255时, tag后需多一个字节“82”
            char ch1 = (char) (val >> 8); // 先右移8位，去除低位的8位
            String lv1 = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + ch1));

            // 高8位左移8位后，用原数减去，即为低8位
            char ch2 = (char) (val - (ch1 << 8));
            String lv2 = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + ch2));
            return T + "82" + lv1 + lv2 + V;
        }


    }

}
