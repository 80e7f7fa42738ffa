/*
 * Shared singleton helper for the SDK's HTTP layer. It signs an outgoing BLRequest with RsaUtils2
 * over a source string that SignUtils builds, and it serializes the request to JSON. It also
 * checks a response body's "sign" field with RsaUtils against the source SignUtils builds from the
 * parsed object. BaseRequest calls encodeRequest before serializeRequest, so the signature ends up
 * in the serialized body. The header map is built once and the same object is returned on every
 * later call; the params map is likewise returned live.
 */
package com.dalvonor.smartpos.sdk.basic.http;

import android.content.Context;
import android.os.Build;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.util.JsonUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.basic.util.SignUtils;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLNoData;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequestHeader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper {

    /**
     * Replaced wholesale by setParams and extended by putParam; getParams hands out this same map,
     * so holders of it see later changes.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Filled only on the first getHeaders call and never cleared, so values derived from that
     * first context stay for the life of the singleton.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private static HttpRequestHelper instance;

    /**
     * Synchronized lazy creation keeps concurrent first callers from building two helpers with two
     * separate header caches.
     */
    public static synchronized HttpRequestHelper getInstance() {
        if (instance == null) {
            instance = new HttpRequestHelper();
        }
        return instance;
    }

    /**
     * BaseRequest stores the result in request.sign before serializing, so this must run before
     * serializeRequest for the signature to be sent.
     */
    public String encodeRequest(BLRequest request) {
        String requestData = SignUtils.buildRequestSignSource(request);
        return RsaUtils2.sign(requestData);
    }

    public String serializeRequest(BLRequest request) {
        BaseModel baseModel = request.data;
        // With no data, BLNoData is handed to JsonUtils as the data type, so serialization still
        // has a concrete class.
        Class<?> requestDataClass = (baseModel == null ? BLNoData.class : request.data.getClass());
        return JsonUtils.toRequestJson(request, requestDataClass);
    }

    public boolean verifySign(Context context, String responseBody, String reqId) {
        JSONObject respObj;
        try {
            respObj = new JSONObject(responseBody);
            // A missing "sign" field becomes an empty string, which is passed to RsaUtils.verify
            // rather than rejected here.
            String sign = respObj.has("sign") ?
                    respObj.getString("sign") : "";
            String str = SignUtils.buildSignSource(respObj);
            Cat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, data: %s", str);
            LogCat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, data: %s", str);
            Cat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, sign: %s", sign);
            LogCat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, sign: %s", sign);
            boolean result = RsaUtils.verify(context, str, sign);
            Cat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, result: %b", result);
            LogCat.biz(reqId).t("HTTP_RESPONSE").d("Http response data verify sign, result: %b", result);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public Map<String, String> getHeaders(Context context) {
        if (headers.size() == 0) {
            headers.put("Accept-Encoding", "gzip");
            headers.put("Content-Type", "text/plain");
            headers.put("X-PHONE-INFO", BLRequestHeader.buildPhoneInfo(context));
            headers.put("X-POS-INFO", BLRequestHeader.buildPosInfo());
            headers.put("X-LOCATION-INFO", BLRequestHeader.buildLocationInfo());
            headers.put("X-VERSION", BLRequestHeader.buildVersionInfo());
            headers.put("X-PACKAGE-NAME", BLRequestHeader.buildAPPPackageName(context));
            headers.put("X-APP-VERSION", BLRequestHeader.buildAPPVersionName(context));
            // API level 21 (Lollipop) and below get an explicit "Connection: close" header; newer
            // levels keep the default.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                headers.put("Connection", "close");
            }
        }
        return headers;
    }


    public void putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    public void setParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // Clearing instead of reassigning keeps the same map object, so references previously
        // obtained from getParams show the new contents.
        if (this.params.size() > 0) {
            this.params.clear();
        }
        this.params.putAll(params);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
