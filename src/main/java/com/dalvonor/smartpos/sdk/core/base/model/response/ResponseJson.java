/*
 * Builds the SDK's uniform JSON result strings with optional code, msg and data keys, so callers
 * see one shape whatever service answered. Every builder ends in formatResultJson, which uses
 * org.json, except buildLibJson, which uses Gson's JsonObject. Failure builders take a ResultCode.
 * The BLResponse converters serialize the response with Gson, re-read responseCode, responseMsg
 * and data with org.json, and differ in how they map the server code and a missing data field.
 * Parsing errors are logged rather than thrown.
 */
package com.dalvonor.smartpos.sdk.core.base.model.response;

import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.google.gson.Gson;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规范Response 返回值， 屏蔽不同服务接口中的 code, msg, data
 */
public class ResponseJson {

    /**
     * 失败
     */
    public static String buildResultJson(ResultCode resultCode) {
        ResultCode resultReturn = resultCode;
        // A null ResultCode falls back to SDK_CLIENT_1000, so a failure string always carries a
        // code.
        if (resultCode == null) {
            resultReturn = ResultCode.SDK_CLIENT_1000;
        }
        return buildJson(resultReturn.getCode(), resultReturn.getMessage());
    }

    /**
     * 失败 (带MSG)
     */
    public static String buildResultJsonWithSuffix(ResultCode resultCode, String msgSuffix) {
        ResultCode resultReturn = resultCode;
        if (resultCode == null) {
            resultReturn = ResultCode.SDK_CLIENT_1000;
        }

        // The suffix is joined directly to the message, with no separator added.
        return buildJson(resultReturn.getCode(), resultReturn.getMessage() + msgSuffix);
    }

    /**
     * 成功返回
     */
    public static String convertResponse(BLResponse blResponse) {
        String result = "";
        if (blResponse != null) {
            try {
                String content = new Gson().toJson(blResponse, BLResponse.class);
                JSONObject jsonObject = new JSONObject(content);

                JSONObject dataSource = jsonObject.optJSONObject("data");
                // The server's own responseCode is ignored here, so any non-null response is
                // reported as SDK_00. A missing data field leaves the data key out.
                ResultCode resultReturn = ResultCode.SDK_00;
                result = formatResultJson(resultReturn.getCode(), resultReturn.getMessage(), dataSource);
            } catch (JSONException e) {
                // Illegal JSON stream
                LogCat.e(e.toString());
            } catch (Exception e) {
                // General
                LogCat.e(e.toString());
            }
        }
        return result;
    }

    public static String buildJson(String code, String msg) {

        return formatResultJson(code, msg, null);
    }
    /**
     * JsonObject 数据的统一包装
     */
    public static String buildLibJson(String code, String msg, JsonObject data) {
        // Uses Gson's JsonObject instead of org.json, for callers already holding Gson trees;
        // empty code or msg and null data are left out, as in formatResultJson.
        JsonObject result = new JsonObject();
        try {
            if (!TextUtils.isEmpty(code)){
                result.addProperty("code", code);
            }
            if (!TextUtils.isEmpty(msg)){
                result.addProperty("msg", msg);
            }
            if (data != null){
                result.add("data", data);
            }

        } catch (Exception e) {
            LogCat.e(e.toString());
        }

        return result.toString();
    }

    /**
     * 1. 拼接
     * 2. 日志
     */
    public static String logAndBuildJson(String code, String msg, JSONObject dataSource) {
        String result = formatResultJson(code, msg, dataSource);

        Cat.t("SDK_RESPONSE").d("SDK客户端返回： \n" + result);
        LogCat.t("SDK_RESPONSE").d("SDK客户端返回： \n" + result);
        return result;
    }

    /**
     * 将Server端的BLResponse 封装成标准的String
     * 1. (空处理)
     * 2. code 不为00 时：返回原 code, msg 与 data
     * 3. code 为00 时：返回 SDK_00 的 code, msg 与 data
     * 4. data 不存在时为 "{}"
     *
     * @param blResponse
     */
    public static String convertResponseStrict(BLResponse blResponse) {
        String result = "";
        if (blResponse != null) {
            try {

                String content = new Gson().toJson(blResponse, BLResponse.class);
                JSONObject jsonObject = new JSONObject(content);
                // optString returns an empty string when the key is absent, so a response without
                // a code falls into the first branch.
                String code = jsonObject.optString("responseCode");
                String msg = jsonObject.optString("responseMsg");


                JSONObject dataSource = jsonObject.optJSONObject("data");
                // Strict conversion always includes data; a missing field becomes {}.
                dataSource = dataSource == null ? new JSONObject() : dataSource;

                // A code other than "00", empty included, passes through with the server's msg.
                // For example, "05" with msg "declined" gives
                // {"code":"05","msg":"declined","data":{}}; an empty code leaves the code key out.
                if (TextUtils.isEmpty(code) || !"00".equals(code)) {
                    // 对应code 与 msg,返回数据
                    result = formatResultJson(code, msg, dataSource);

                } else if ("00".equals(code)) {
                    // 标准规范化数据返回
                    ResultCode resultReturn = ResultCode.SDK_00;
                    result = formatResultJson(resultReturn.getCode(), resultReturn.getMessage(), dataSource);
                }
            } catch (JSONException e) {
                // Illegal JSON stream
                LogCat.e(e.toString());
                // A JSON parse error returns null, while any other exception leaves the empty
                // string.
                result = null;
            } catch (Exception e) {
                // General
                LogCat.e(e.toString());
            }
        }
        return result;
    }
    public static String buildCodeMsg(String code , String msg) {
        return formatResultJson(code,msg,null);
    }
    public static String buildCodeMsgData(String code , String msg, JSONObject jsonObject) {
        return formatResultJson(code,msg,jsonObject);
    }
    /**
     * 将Server端的BLResponse 封装成标准的String JSON
     * 1. (空处理)
     * 2. 直接使用 responseCode, responseMsg 与 data
     *
     * @param blResponse
     */
    public static String responseToJson(BLResponse blResponse) {
        String result = "";
        if (blResponse != null) {
            try {

                String content = new Gson().toJson(blResponse, BLResponse.class);
                JSONObject jsonObject = new JSONObject(content);

                // 直接转换
                JSONObject dataSource = jsonObject.optJSONObject("data");
                // Server code and msg are passed through as they are. Unlike
                // convertResponseStrict, a missing data field is left out rather than set to {}.
                result = formatResultJson(jsonObject.optString("responseCode"), jsonObject.optString("responseMsg"), dataSource);
            } catch (JSONException e) {
                // Illegal JSON stream
                LogCat.e(e.toString());
            } catch (Exception e) {
                // General
                LogCat.e(e.toString());
            }
        }
        return result;
    }

    /**
     * Each key is added only when present: code and msg when non-empty, data when non-null. For
     * example, ("E1", "", null) gives {"code":"E1"}, and all three absent give "{}".
     */
    public static String formatResultJson(String code, String msg, JSONObject jsonObject) {
        JSONObject resultJSON = new JSONObject();
        try {
            if (!TextUtils.isEmpty(code)){
                resultJSON.put("code", code);
            }
            if (!TextUtils.isEmpty(msg)){
                resultJSON.put("msg", msg);
            }
            if (jsonObject != null){
                resultJSON.put("data", jsonObject);
            }
        } catch (JSONException e) {
            LogCat.e(e.toString());
        } catch (Exception e) {
            LogCat.e(e.toString());
        }
        // Returns whatever was added before any logged exception, so the result is always a JSON
        // object string, never null.
        return resultJSON.toString();
    }
}
