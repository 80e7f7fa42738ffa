/*
 * Concrete request that turns results into Callback calls. A response code of "00" is delivered as
 * success. Codes that BLResponseCode treats as token-illegal are rewritten to SDK_HTTP_E10007,
 * reported as failure, and then the stored payment config and SDK info are cleared. Any other code
 * is reported as a failure. Transport and signature failures arrive as a code and message and are
 * wrapped in a new BLResponse, so the callback sees one failure shape.
 */
package com.dalvonor.smartpos.sdk.basic.http.request;

import android.content.Context;

import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;

public class BizRequest<E extends BaseModel> extends BaseRequest<E> {

    /**
     * 业务请求
     *
     * @param context        上下文环境
     * @param request        请求参数
     * @param responseClazz  返回参数类
     * @param callback       回调
     */
    @Deprecated
    public BizRequest(Context context, BLRequest<?> request, Class<E> responseClazz, Callback<E> callback) {
        // Passes a null request business id, so the request is sent and logged without one.
        this(context, request, responseClazz, null, callback);
    }

    /**
     * 业务请求
     *
     * @param context        上下文环境
     * @param request        请求参数
     * @param responseClazz  返回参数类
     * @param requestBid     请求业务ID
     * @param callback       回调
     */
    public BizRequest(Context context, BLRequest<?> request, Class<E> responseClazz, String requestBid, Callback<E> callback) {
        super(context, request, responseClazz, requestBid, callback);
    }

    /**
     * 业务请求
     *
     * @param context        上下文环境
     * @param signRequired   请求是否签名
     * @param request        请求参数
     * @param responseClazz  返回参数类
     * @param requestBid     请求业务ID
     * @param callback       回调
     */
    public BizRequest(Context context, boolean signRequired, BLRequest<?> request, Class<E> responseClazz, String requestBid, Callback<E> callback) {
        super(context, signRequired, request, responseClazz, requestBid, callback);
    }

    @Override
    public void onResponse(BLResponse<E> response) {
        // A null response produces no callback at all.
        if (null == response) return;
        if ("00".equals(response.responseCode))callback.onResponse(response);
            else if (BLResponseCode.isTokenIllegal(response.responseCode)) {
                response.responseCode = "SDK_HTTP_E10007";
                response.responseMsg = BLResponseCode.mBizMsgMap.get("SDK_HTTP_E10007");
                callback.onFailure(response.responseCode, response);
                // The resets run after the callback returns, so the callback still sees the old
                // payment config and SDK info.
                PaymentConfig.resetConfig(context);
                PrefsUtils.resetSdkInfo(context);
        } else callback.onFailure(response.responseCode, response);
    }

    @Override
    public void onFailure(String responseCode, String responseMessage) {
        // The wrapper holds no data, only the code and message.
        BLResponse response = new BLResponse<>();
        response.responseCode = responseCode;
        response.responseMsg = responseMessage;
        callback.onFailure(responseCode, response);
    }
}
