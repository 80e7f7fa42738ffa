/*
 * Turns vendor MPOSException errors and server BLResponse objects into the SDK's code/msg/data
 * JSON strings, handing the string building to ResponseJson. Device errors get an SDK_DEVICE_ code
 * prefix, a message prefix and a log entry. Server responses are routed by the runtime type of
 * their data object. extractResponseData returns only the data part, by serializing the response
 * with Gson and re-parsing it with org.json.
 */
package com.dalvonor.smartpos.sdk.core.base.model.response;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanQueryMsg;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. 设备厂商的 MPOSException,
 * 统一为 MPOSException.resCode, MPOSException.resMsg
 *
 * 2. 支持BLResponse 转换Json
 */
public class ResponseHelper {

    // Device error
    public static String deviceErrorToJson(MPOSException e) {
        // A null exception gives an empty string, not a JSON object.
        if (e == null) {
            return "";
        }
        // For example, resCode "12" becomes code "SDK_DEVICE_12", and the vendor message gets the
        // fixed Chinese prefix.
        String code = deviceErrorCode(e.resCode);
        String msg = "SDK底层设备--" + e.resMsg;

        String result = ResponseJson.formatResultJson(code, msg, null);

        Cat.t("SDK_RESPONSE").d("设备厂商返回： \n" + result);
        LogCat.t("SDK_RESPONSE").d("设备厂商返回： \n" + result);
        return result;
    }

    public static String deviceErrorCode(String resCode) {
        return "SDK_DEVICE_" + resCode;
    }

    /**
     * 从 BLResponse 提取 data
     * 特殊情况：
     * 1. 使用于不支持直接客户端响应返回code,msg 字段
     * 2. 空返回的data 为 "{}"
     * 3. JSONException 与 Exception 分开
     */
    public static JSONObject extractResponseData(BLResponse blResponse, String tag) {
        JSONObject result = null;
        try {
            if (blResponse != null) {
                // Gson serializes the whole response and org.json parses it back, so the data
                // field can be read as a generic JSONObject whatever its model class.
                String content = new Gson().toJson(blResponse, BLResponse.class);
                JSONObject jsonObject = new JSONObject(content);
                result = jsonObject.optJSONObject("data");
                // A missing or non-object data field gives an empty object, so null here means
                // only a null input or a failure.
                result = result == null ? new JSONObject() : result;
            }
        } catch (JSONException e) {
            // Illegal JSON stream
            e.printStackTrace();
        } catch (Exception e) {
            // General
            e.printStackTrace();
            // Any non-JSON failure makes the result null, so callers cannot tell it apart from a
            // null response.
            result = null;
        }

        return result;
    }

    /**
     * 将Server端的BLResponse 封装成标准的String JSON
     * 1. (空处理)
     * 2. ResScanConsumeMsg | ResScanQueryMsg | ResScanCancelMsg 按 code 规范化处理，
     *    其余直接转换
     *
     * @param response
     */
    public static String toResponseJson(BLResponse response, String tag) {
        // Null in gives null out, unlike ResponseJson's converters, which return an empty string
        // for null.
        if (response == null) return null;

        BaseModel data = response.data;

        // 严格规范化处理 ResScanConsumeMsg
        if (data instanceof ResScanConsumeMsg ||
                data instanceof ResScanCancelMsg ||
                data instanceof ResScanQueryMsg) {
            // Only the three scan message types take the strict path, where a server code of "00"
            // is replaced by SDK_00 and a missing data becomes {}; all other responses pass
            // through unchanged.
            return ResponseJson.convertResponseStrict(response);
        } else {
            return ResponseJson.responseToJson(response);
        }
    }
}
