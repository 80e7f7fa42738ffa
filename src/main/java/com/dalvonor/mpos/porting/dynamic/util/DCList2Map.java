/*
 * Turns a parsed TLV list into a map from tag key to value. Each entry's value is converted
 * according to convertType, then keyed by the showResult16Str form of its one or two tag chars;
 * the result is a HashMap, so list order is not kept.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import com.dalvonor.mpos.porting.dynamic.model.TLVModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * TLV list转map结构处理类
 */
public class DCList2Map {
    /**
     * 根据解析后的TLV结构列表组装成map，key为TLV的tag
     *
     * @param tlvList     解析后的TLV列表
     * @param convertType 0 V 字段按16进制码转为字节后生成字符串; 1 V 字段按16进制码转为字节后逐字节转为字符; 其他 不做转换
     * @return tag到value的map；tlvList为null时返回null
     */
    public static Map<String, String> list2Map(ArrayList<TLVModel> tlvList, int convertType) {
        if (tlvList==null) return null;

        Map<String, String> map = new HashMap<>();

        String value;
        for (int i = 0, len = tlvList.size(); i < len; i++) {
            TLVModel tlvModel = tlvList.get(i);
            int tLen = tlvModel.getTLen();
            char tag = tlvModel.getTag();
            char tag2 = tlvModel.getTag2();
            int length = tlvModel.getLen();


            // Types 0 and 1 both decode the hex value to bytes first; 0 builds the String from
            // those bytes directly, while 1 goes through ByteToCharArray to chars.
            if (convertType == 0) {
                value = new String(DCCharUtils.hexString2ByteArray(tlvModel.getValue()));
            } else if (convertType == 1) {
                value = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(tlvModel.getValue())));
            } else {
                value = tlvModel.getValue();
            }

            DCLogUtils.showLogD("tLen::" + tLen + ">>>T::" + Integer.toHexString(tag) + ">>>T2::" + Integer.toHexString(tag2) + ">>>L::" + length + ">>>V::" + value);
            // Entries whose tLen is neither 1 nor 2 are skipped, and a repeated tag keeps only the
            // last value seen.
            if (tLen == 1) {
                String tag_ = "" + tag;
                map.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tag_)), value);
            } else if (tLen == 2) {
                String tag_ = "" + tag + tag2;
                map.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tag_)), value);
            }
        }
        return map;
    }
}
