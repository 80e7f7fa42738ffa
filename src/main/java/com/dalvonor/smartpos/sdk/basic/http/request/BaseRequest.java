/*
 * Abstract base for one SDK HTTP call whose reply is parsed into a given BaseModel class. The
 * constructor does all preparation at once: it fills RequestParams from SdkConfig, the shared
 * headers and the request. The BLRequest must therefore be complete before construction, and later
 * edits to it are not sent. execute either answers a whitelisted bizType locally with the response
 * class's mock reply, or sends the call through the shared RequestServiceManager. Network replies
 * are signature-checked when required, parsed, and routed to the subclass's onResponse or
 * onFailure, which decide how the Callback is told.
 */
package com.dalvonor.smartpos.sdk.basic.http.request;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mob.core.network.api.HttpErrorResponseCode;
import com.dalvonor.mob.core.network.api.RequestCallBack;
import com.dalvonor.mob.core.network.api.RequestParams;
import com.dalvonor.mob.core.network.api.ResponseParams;
import com.dalvonor.smartpos.sdk.basic.http.HttpRequestHelper;
import com.dalvonor.smartpos.sdk.basic.http.RequestServiceManager;
import com.dalvonor.smartpos.sdk.basic.util.JsonUtils;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.config.SdkSettings;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLNoData;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;

import java.lang.reflect.InvocationTargetException;

public abstract class BaseRequest<E extends BaseModel> {

    public Context context;
    public String bizId;
    public Callback<E> callback;
    private final boolean signRequired;
    private final Class<E> responseClass;
    private final BLRequest request;
    private RequestServiceManager requestManager;
    private RequestParams requestParams;

    /**
     * Used by the anonymous network callback in execute to decide on signature checking and on the
     * class to parse into.
     */
    public static boolean isSignRequired(BaseRequest request) {
        return request.signRequired;
    }

    public static Class getResponseClass(BaseRequest request) {
        return request.responseClass;
    }

    /**
     * Signing is on by default with this constructor.
     */
    public BaseRequest(Context context, BLRequest request, Class<E> responseClazz, String requestBid, Callback<E> callback) {
        this(context, true, request, responseClazz, requestBid, callback);
    }

    public BaseRequest(Context context, boolean signRequired, BLRequest request, Class<E> responseClass, String requestBid, Callback<E> callback) {
        this.context = context;
        this.callback = callback;
        this.responseClass = responseClass;
        this.request = request;
        this.signRequired = signRequired;
        this.bizId = requestBid;
        if (requestManager == null) {
            requestManager = RequestServiceManager.getInstance(context);
        }
        prepareParams(context, signRequired, request, responseClass);
    }

    /**
     * channelType is written into the request before encodeRequest and serializeRequest run, and
     * request.sign is set before serialization, so the JSON body carries both.
     */
    private void prepareParams(Context context, boolean signRequired, BLRequest request, Class<E> responseClass) {
        requestParams = new RequestParams();
        // biz id
        requestParams.setBizId(bizId);
        // request url
        requestParams.setRequestUrl(SdkConfig.serviceUrl);
        // GZip
        requestParams.setIsGzip(SdkConfig.gzipEnabled);
        // headers
        requestParams.setHeaders(HttpRequestHelper.getInstance().getHeaders(context));
        // request header channel type
        request.channelType = SdkSettings.channelType;
        // request body sign
        if (signRequired) {
            request.sign = HttpRequestHelper.getInstance().encodeRequest(request);
        }
        // file upload
        requestParams.setRequestUploadFilePath(null);
        // timeout
        requestParams.setNetworkTimeout(SdkConfig.timeout);
        // serialize request
        String content = HttpRequestHelper.getInstance().serializeRequest(request);
        requestParams.setRequestContent(content);
    }

    public void execute() {
        //白名单内的接口直接返回报文
        if (request != null && SdkConfig.whitelist.contains(request.bizType)) {
            BaseModel baseModel = request.data;
            Class<?> requestDataClass = (baseModel == null ? BLNoData.class : request.data.getClass());
            String requestJson = JsonUtils.toRequestJson(request, requestDataClass);
            Cat.t("HTTP_REQUEST").d("Http request parameters");
            LogCat.t("HTTP_REQUEST").d("Http request parameters");
            Cat.t("HTTP_REQUEST").json(requestJson);
            LogCat.t("HTTP_REQUEST").json(requestJson);
            //请求日志参数和结果日志分开写
            Cat.t("HTTP_RESPONSE").d("Http response mock data");
            LogCat.t("HTTP_RESPONSE").d("Http response mock data");
            try {
                // The response class needs an accessible no-argument constructor and a public
                // buildMockResponse method. If either is missing or throws, the caught exception
                // is printed and no callback runs.
                BaseModel model = responseClass.newInstance();
                BLResponse response = (BLResponse) responseClass.getMethod("buildMockResponse").invoke(model);
                Cat.t("HTTP_RESPONSE").json(JsonUtils.toResponseJson(response, responseClass));
                LogCat.t("HTTP_RESPONSE").json(JsonUtils.toResponseJson(response, responseClass));
                // This path calls the Callback directly and bypasses the subclass's onResponse and
                // onFailure; a failure whose code is token-illegal gets no callback at all.
                if (response.isResponseSuccess()) callback.onResponse(response);
                else if (!BLResponseCode.isTokenIllegal(response.responseCode)) callback.onFailure(response.responseCode, response);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            requestManager.addRequest(context, requestParams, new RequestCallBack() {
                @Override
                public void onRequestServiceSuccess(ResponseParams responseParams) {
                    String response = responseParams.getContent();
                    // When signing was required, a reply that fails verification is reported as
                    // SDK_HTTP_E10006 with its message from mBizMsgMap, and it is not parsed.
                    if (isSignRequired(BaseRequest.this)) {
                        if (!HttpRequestHelper.getInstance().verifySign(context, response, bizId)) {
                            BaseRequest.this.onFailure("SDK_HTTP_E10006", BLResponseCode.mBizMsgMap.get("SDK_HTTP_E10006"));
                            return;
                        }
                    }
                    // The parsed result goes straight to the subclass's onResponse, which decides
                    // success or failure from its code.
                    BaseRequest.this.onResponse(JsonUtils.parseResponse(response, getResponseClass(BaseRequest.this)));
                }

                @Override
                public void onRequestServiceFail(HttpErrorResponseCode httpErrorResponseCode) {
                    // Transport errors pass the HTTP layer's own code and message to onFailure.
                    BaseRequest.this.onFailure(httpErrorResponseCode.getHttpResponseCode(), httpErrorResponseCode.getHttpResponseMsg());
                }
            });
        }
    }

    /**
     * 设置请求超时时间
     */
    public void setNetworkTimeout(final int networkTimeout) {
        // Only changes requestParams; call it before execute, which hands requestParams to the
        // service.
        if (null != requestParams) {
            requestParams.setNetworkTimeout(networkTimeout);
        }
    }

    public abstract void onResponse(BLResponse<E> response);

    /**
     * Like the timeout, the tag lives on requestParams, so set it before execute.
     */
    public void setRequestTag(String requestTag) {
        requestParams.setRequestTag(requestTag);
    }

    public abstract void onFailure(String responseCode, String responseMsg);

    /**
     * Cancels every request in the shared service, including those of other BaseRequest instances,
     * not only this one.
     */
    public void cancel() {
        requestManager.cancelAllRequests(context);
    }

    /**
     * Goes through the shared service, so it can cancel requests made by any instance under this
     * id.
     */
    public void cancelByTag(String requestBid) {
        requestManager.cancelRequestByTag(context,requestBid);
    }

    /**
     * Unlike BaseRequest.onFailure, the failure side here receives a whole BLResponse rather than
     * a bare code and message.
     */
    public interface Callback<E extends BaseModel> {

        void onResponse(BLResponse<E> response);

        void onFailure(String responseCode, BLResponse response);
    }
}
