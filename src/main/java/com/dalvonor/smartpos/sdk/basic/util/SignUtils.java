/*
 * Produces the MD5 hex digest used as a sign value for requests, response data and raw JSON. The
 * build methods turn a JSON object into key=value pairs sorted by key and joined by "&". Nested
 * objects and arrays are rendered recursively, and empty values and "sign" keys are left out. Tabs
 * and line breaks are then stripped and the bytes hashed. Malformed JSON is printed and gives ""
 * for requests or null for the other builders.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.basic.constant.LogTags;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签名验签工具类
 */
public class SignUtils {

    public static String buildRequestSignSource(BLRequest request) {
        JSONObject json;
        try {
            // On a parse failure this returns "" rather than null, unlike the other builders.
            json = new JSONObject(request.parseString());
            return buildSignSource(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    //SUPPRESS CHECKSTYLE
    /**
     * 构建签名前的数据
     */
    public static String buildResponseSignSource(BLResponse response) {
        JSONObject json;
        String responseDataJson = null;
        try {

            responseDataJson = response.parseDataString();
            // Only the response's data part is signed; empty data gives null without hashing.
            if (!TextUtils.isEmpty(responseDataJson)) {
                json = new JSONObject(responseDataJson);
                return buildSignSource(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildSignSourceFromJson(String jsonStr) {
        JSONObject json;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                json = new JSONObject(jsonStr);
                return buildSignSource(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String buildSignSource(JSONObject jsonObject) {
        if (jsonObject == null) return "";

        Cat.t(LogTags.CLIENT_BIZ).d("Append before: %s", jsonObject.toString());
        // 取出排序后的字符串
        String signSource = joinSortedParams(jsonObject);
        Cat.t(LogTags.CLIENT_BIZ).d("Append after: %s", signSource);
        // Tabs, newlines and carriage returns are removed after joining, so they never change the
        // digest; spaces are kept.
        signSource = signSource.replaceAll("[\t\n\r]", "");
        Cat.t(LogTags.CLIENT_BIZ).d("Append replace: %s", signSource);
        // MD5摘要
        return md5Hex(signSource.getBytes());
    }

    /**
     * Returns null if MD5 is unavailable; md5Hex passes that null on to ByteArrayUtils.toHex.
     */
    public static byte[] md5Digest(byte[] raw) {
        byte[] ret = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(raw);
            ret = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    //SUPPRESS CHECKSTYLE
    /**
     * 获取排序后的参数，并拼接成字符串
     *
     * @param jsonObject 需要排序的json
     */
    private static String joinSortedParams(JSONObject jsonObject) {
        // 按字典排序
        ArrayList<String> keyList = new ArrayList<String>();

        // 遍历json对象,将参数放到集合里
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!TextUtils.isEmpty(key))
                keyList.add(key);
        }
        // Keys were collected before this removal, so "sign" is still in keyList; its optString is
        // then "" and the check below skips it. The removal changes the caller's JSON object.
        if (jsonObject.has("sign")) {
            jsonObject.remove("sign");
        }
        // String order puts uppercase before lowercase, so "B" sorts before "a".
        Collections.sort(keyList);// 字典排序
        StringBuilder signStd = new StringBuilder();// 最终组装的结果字符串
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            StringBuilder valBuf = new StringBuilder(jsonObject.optString(key));

            try {
                // Whitespace-only values skip the nested handling, yet they are still appended
                // as-is, because only an exactly empty value is dropped below.
                if (!"".equals(valBuf.toString().trim())) {
                    String valStr = valBuf.toString();
                    // 支持 结构数组的拼装
                    if (valStr.startsWith("[")) {
                        valBuf = new StringBuilder();
                        valBuf.append("[");
                        JSONArray ary = new JSONArray(valStr);
                        for (int j = 0; j < ary.length(); j++) {
                            if (j != 0) {
                                valBuf.append(",");
                            }
                            if (!(ary.get(j) instanceof JSONObject)) {
                                valBuf.append(ary.get(j));
                            } else {
                                JSONObject inerobj = (JSONObject) ary.get(j);
                                valBuf.append(joinSortedParams(inerobj));
                            }
                        }
                        valBuf.append("]");
                    } else if (valStr.startsWith("{")) { // 支持 子json对象的拼装
                        valBuf = new StringBuilder();
                        valBuf.append("{");
                        JSONObject subObj = new JSONObject(valStr);
                        valBuf.append(joinSortedParams(subObj));
                        valBuf.append("}");
                    }

                }
                // "&" goes only between pairs, so {"b":"2","a":"1","c":""} joins to a=1&b=2.
                if (!TextUtils.isEmpty(valBuf.toString())) {
                    if (signStd.length() > 0) {
                        signStd.append("&");
                    }
                    signStd.append(key);
                    signStd.append("=");
                    signStd.append(valBuf);
                }
            } catch (JSONException e) {
                // Reached when a value starting with "[" or "{" is not valid JSON; that key is
                // then left out of the result.
                e.printStackTrace();
            }

        }
        return signStd.toString();
    }

    public static String md5Hex(byte[] raw) {
        return ByteArrayUtils.toHex(md5Digest(raw));
    }
}
