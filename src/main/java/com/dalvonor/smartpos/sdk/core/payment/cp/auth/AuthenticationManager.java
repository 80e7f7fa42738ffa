/*
 * Sends one authentication request for a payer and reports the outcome through an AuthCallback.
 * start logs, then calls queryAuthorization. That method builds a BLRequest of type AUTHENTICATE
 * carrying the stored payment token and, when authenticateMsg is non-null, a body copied from it,
 * then executes it as a BizRequest. The reply or failure is turned into a JSON string and handed
 * to the callback's onSuccess or onError. Context, message and callback are fixed at construction,
 * and each call to start builds and sends a new request.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.auth;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthenticateMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqAuthenticateMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResAuthenticateMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;

public class AuthenticationManager {
    private static final String TAG = "AuthenticationManager--------%s";
    private final Context context;
    private final AuthenticateMsg authenticateMsg;
    private final AuthCallback callback;

    /**
     * None of the three arguments is checked; callback is used without a null check in both
     * response paths, so it must be non-null before start.
     */
    public AuthenticationManager(Context context, AuthenticateMsg authenticateMsg, AuthCallback callback) {
        this.context = context;
        this.authenticateMsg = authenticateMsg;
        this.callback = callback;
    }

    public void start() {
        // The same start line is written to both Cat and LogCat.
        Cat.biz("CLIENT_BIZ").t(TAG).d("Independent Authorization Query start execute ...");
        LogCat.biz("CLIENT_BIZ").t(TAG).d("Independent Authorization Query start execute ...");
        queryAuthorization();
    }

    /**
     * Authorization Query
     */
    private void queryAuthorization() {

        BLRequest<ReqAuthenticateMsg> req = buildRequest();
        // ResAuthenticateMsg.class is passed as the expected response type, matching the generic
        // parameter of the anonymous callback.
        BizRequest<ResAuthenticateMsg> request = new BizRequest<>(context, req, ResAuthenticateMsg.class, new BaseRequest.Callback<ResAuthenticateMsg>() {
            @Override
            public void onResponse(BLResponse<ResAuthenticateMsg> response) {
                Cat.biz("CLIENT_BIZ").t(TAG).d("independent Authorization Query onTaskSuccess");
                LogCat.biz("CLIENT_BIZ").t(TAG).d("independent Authorization Query onTaskSuccess");
                // Success and failure use different ResponseJson methods, convertResponse here and
                // responseToJson on failure, but both give the callback a JSON string.
                callback.onSuccess(ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorMsg, BLResponse response) {
                Cat.biz("CLIENT_BIZ").t(TAG).d("independent Authorization Query onTaskError");
                LogCat.biz("CLIENT_BIZ").t(TAG).d("independent Authorization Query onTaskError");
                // errorMsg is not forwarded; only the response, converted to JSON, reaches
                // onError.
                callback.onError(ResponseJson.responseToJson(response));
            }
        });

        // The outcome reaches the caller only through callback; start and queryAuthorization
        // return nothing.
        request.execute();

    }

    private BLRequest<ReqAuthenticateMsg> buildRequest() {

        BLRequest<ReqAuthenticateMsg> blRequest = new BLRequest<>();
        BizType type = BizType.AUTHENTICATE;
        // Version and bizType both come from the same AUTHENTICATE entry, so they always agree.
        blRequest.version = type.getTypeVersion();
        blRequest.bizType = type.getValue();
        // The token is read from PaymentConfig each time a request is built, so a token stored
        // after construction is still used.
        blRequest.token = PaymentConfig.getToken(context);
        // With no authenticateMsg the request is still sent, just without a data body.
        if (authenticateMsg != null) {
            blRequest.data = buildReqMessage();
        }
        return blRequest;
    }

    /**
     * Copies order, account and amount onto the request and nests the person's identity fields
     * (name, ID number, ID type, phone) in an AuthMsg set as authData.
     */
    private ReqAuthenticateMsg buildReqMessage() {
        ReqAuthenticateMsg reqAuthenticateMsg = new ReqAuthenticateMsg();
        AuthMsg authInfo = new AuthMsg();
        if (authenticateMsg != null) {
            reqAuthenticateMsg.orderId = authenticateMsg.orderId;
            reqAuthenticateMsg.bankAcctId = authenticateMsg.bankAcctId;
            authInfo.name = authenticateMsg.name;
            authInfo.idCardNo = authenticateMsg.idCardNo;
            authInfo.idType = authenticateMsg.idType;
            authInfo.phoneNo = authenticateMsg.phoneNo;
            reqAuthenticateMsg.authData = authInfo;
            reqAuthenticateMsg.amt = authenticateMsg.amt;
            // Currency is always CNY; the input message supplies none.
            reqAuthenticateMsg.cur = "CNY";
        }

        return reqAuthenticateMsg;
    }


}
