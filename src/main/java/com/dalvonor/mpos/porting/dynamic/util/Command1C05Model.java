/*
 * Builds a field 55 string from a map of EMV tag values by packing chosen tags as tag, length and
 * value in a fixed order. Types 2 and 4 give the same list, ending in 9F35 and a zero-padded 9F41.
 * Type 3 puts 9F74 in their place, and any other type gives an empty string. Missing values become
 * empty but their tags are still packed, except 9F63, which is dropped, and 9F09 and 9F1E, which
 * fall back to fixed, ready-packed entries.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import android.text.TextUtils;

import java.util.Map;

public class Command1C05Model {

    /**
     * 组装 55 域数据
     *
     * @param tlvinfo 标签数据
     * @param type    2、3、4 有效，其余返回空串
     * @return 55 域字符串
     */
    public static String get55Reg(Map<String, String> tlvinfo, int type) {

        String tag82 = getTagValue(tlvinfo.get("82"));

        String tag84 = getTagValue(tlvinfo.get("84"));

        String tag95 = getTagValue(tlvinfo.get("95"));

        String tag9A = getTagValue(tlvinfo.get("9A"));

        String tag9C = getTagValue(tlvinfo.get("9C"));

        String tag5F2A = getTagValue(tlvinfo.get("5F2A"));

        String tag9F02 = getTagValue(tlvinfo.get("9F02"));

        String tag9F03 = getTagValue(tlvinfo.get("9F03"));

        String tag9F10 = getTagValue(tlvinfo.get("9F10"));

        String tag9F1A = getTagValue(tlvinfo.get("9F1A"));

        String tag9F26 = getTagValue(tlvinfo.get("9F26"));

        String tag9F27 = getTagValue(tlvinfo.get("9F27"));

        String tag9F33 = getTagValue(tlvinfo.get("9F33"));

        String tag9F34 = getTagValue(tlvinfo.get("9F34"));

        String tag9F35 = getTagValue(tlvinfo.get("9F35"));

        String tag9F36 = getTagValue(tlvinfo.get("9F36"));

        String tag9F37 = getTagValue(tlvinfo.get("9F37"));

        String tag9F41 = getTagValue(tlvinfo.get("9F41"));
        String tag9F09 = getTagValue(tlvinfo.get("9F09"));
        // The default already holds the tag and length, so it is appended as it stands and not
        // passed to pack55PartTlv.
        tag9F09 = TextUtils.isEmpty(tag9F09) ? "9F09020030" : pack55PartTlv("9F09", tag9F09);

        String tag9F1E = getTagValue(tlvinfo.get("9F1E"));
        tag9F1E = TextUtils.isEmpty(tag9F1E) ? "9F1E083132333435363738" : pack55PartTlv("9F1E", tag9F1E);

        String tag9F63 = getTagValue(tlvinfo.get("9F63"));
        // Unlike 9F09 and 9F1E, an absent 9F63 adds nothing at all to the result.
        tag9F63 = TextUtils.isEmpty(tag9F63) ? "" : pack55PartTlv("9F63", tag9F63);

        String rtn = "";

        // Types 2 and 4 build identical output, and only these two pad 9F41.
        if (type == 4) {
            String str = "00000000";
            // Left-pads 9F41 with zeros to eight characters, so "12" becomes "00000012" and an
            // empty value becomes "00000000".
            tag9F41 = str.substring(0, 8 - tag9F41.length()) + tag9F41;
            rtn = pack55PartTlv("9F33", tag9F33) + pack55PartTlv("95", tag95) + pack55PartTlv("9F1A", tag9F1A) + pack55PartTlv("9A", tag9A) + pack55PartTlv("9F37", tag9F37) + pack55PartTlv("82", tag82) + pack55PartTlv("9F36", tag9F36) + pack55PartTlv("9F26", tag9F26) + pack55PartTlv("9F10", tag9F10) + pack55PartTlv("9C", tag9C) + pack55PartTlv("9F02", tag9F02) + pack55PartTlv("5F2A", tag5F2A) + pack55PartTlv("9F03", tag9F03) + pack55PartTlv("9F34", tag9F34) + pack55PartTlv("9F27", tag9F27) + pack55PartTlv("84", tag84) + pack55PartTlv("9F35", tag9F35) + pack55PartTlv("9F41", tag9F41) + tag9F09 + tag9F1E + tag9F63;
        } else if (type == 2) {
            String str = "00000000";
            tag9F41 = str.substring(0, 8 - tag9F41.length()) + tag9F41;

            rtn = pack55PartTlv("9F33", tag9F33) + pack55PartTlv("95", tag95) + pack55PartTlv("9F1A", tag9F1A) + pack55PartTlv("9A", tag9A) + pack55PartTlv("9F37", tag9F37) + pack55PartTlv("82", tag82) + pack55PartTlv("9F36", tag9F36) + pack55PartTlv("9F26", tag9F26) + pack55PartTlv("9F10", tag9F10) + pack55PartTlv("9C", tag9C) + pack55PartTlv("9F02", tag9F02) + pack55PartTlv("5F2A", tag5F2A) + pack55PartTlv("9F03", tag9F03) + pack55PartTlv("9F34", tag9F34) + pack55PartTlv("9F27", tag9F27) + pack55PartTlv("84", tag84) + pack55PartTlv("9F35", tag9F35) + pack55PartTlv("9F41", tag9F41) + tag9F09 + tag9F1E + tag9F63;

        } else if (type == 3) {
            // This value is read straight from the map rather than through getTagValue, and a null
            // becomes an empty string.
            String tag9F74 = null == tlvinfo.get("9F74") ? "" : tlvinfo.get("9F74");

            rtn = pack55PartTlv("9F33", tag9F33) + pack55PartTlv("95", tag95) + pack55PartTlv("9F1A", tag9F1A) + pack55PartTlv("9A", tag9A) + pack55PartTlv("9F37", tag9F37) + pack55PartTlv("82", tag82) + pack55PartTlv("9F36", tag9F36) + pack55PartTlv("9F26", tag9F26) + pack55PartTlv("9F10", tag9F10) + pack55PartTlv("9C", tag9C) + pack55PartTlv("9F02", tag9F02) + pack55PartTlv("5F2A", tag5F2A) + pack55PartTlv("9F03", tag9F03) + pack55PartTlv("9F34", tag9F34) + pack55PartTlv("9F27", tag9F27) + pack55PartTlv("84", tag84) + pack55PartTlv("9F74", tag9F74) + tag9F09 + tag9F1E + tag9F63;
        }

        return rtn;
    }

    /**
     * Maps both null and empty to "", so the packing calls never receive null.
     */
    private static String getTagValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        } else {
            return "";
        }
    }

    private static String pack55PartTlv(String tag, String data) {
        // The length is the value's byte count, which is half its hex character count. It is held
        // as a one-character string and rendered as text by DCCharUtils, so 8 hex characters give
        // a count of 4. An odd character count is rounded down by the integer division.
        String s = String.valueOf((char) (data.length() / 2));
        String len = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(s));
        return tag + len + data;
    }

}
