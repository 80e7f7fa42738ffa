/*
 * Runs SDK initialization: builds a request from InitParams2 plus an RSA public key, sends it via
 * requestInit, and on success stores the returned merchant, terminal, token and parameters into
 * PaymentConfig and SessionStore before reporting a sanitized copy to the callback. On success,
 * applyInitResult must run before prepareResponse, since both share the same response data object
 * and prepareResponse clears its token. Failures are passed to the callback as JSON.
 */
package com.dalvonor.smartpos.sdk.core.payment.init.task;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.SessionStore;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.request.ReqInitMsg;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.response.ResInitMsg;
import com.dalvonor.smartpos.sdk.core.payment.init.model.params.InitModelHolder;
import com.dalvonor.smartpos.sdk.core.payment.init.model.params.InitParams2;

public class DefaultInitTask extends InitTask {

    public DefaultInitTask(Context context, InitModelHolder initModel, BillPaymentCallback callback) {
        super(context, initModel, callback);
    }

    /** 应用初始化成功后响应数据. */
    private void applyInitResult(ResInitMsg param) {
        // A null payload leaves all config untouched, including sdkReady.
        if (param != null) {
            PaymentConfig.sdkReady = true;

            // 保存 sessionStore.
            SessionStore.setMerchantId(param.merchantId);
            SessionStore.setTerminalId(param.terminalId);

            PaymentConfig.saveMerchantCode(context, param.memberCode);
            PaymentConfig.saveMerchantName(context, param.merchantName);
            PaymentConfig.saveMerchantId(context, param.merchantId);
            PaymentConfig.saveTerminalId(context, param.terminalId);
            PaymentConfig.saveProjectTag(context, param.xProjectFlag);

            // 保存开关项
            String flag = param.funcSwitch;
            // Only a non-empty six-character switch string replaces flagString; otherwise the
            // previous value stays and is what parseFlagString reads below.
            if (!TextUtils.isEmpty(flag) && flag.length() == 6) {
                PaymentConfig.flagString = param.funcSwitch;
            }
            // 保存 token
            PaymentConfig.tokenCache = ((InitParams2)initModel.params).termOperId;
            // The server token is RSA-decrypted before being persisted.
            PaymentConfig.saveToken(context, RsaUtils2.decrypt(param.token));
            // 保存算法参数
            PaymentConfig.applyInitParams(param.sPosParams);
            // 解析开关项
            PaymentConfig.parseFlagString();
        }
    }

    private BLResponse<ResInitMsg> prepareResponse(BLResponse<ResInitMsg> response) {
        if(response == null)
            return null;
        ResInitMsg resInitMsg = response.data;
        if(resInitMsg != null &&resInitMsg.sPosParams != null)
        {
            Cat.t("CLIENT_BIZ").d("A posParam: %s", resInitMsg.sPosParams.toString());
            // Converts the algorithm parameters in place; the log lines before and after show the
            // change.
            resInitMsg.sPosParams.packerResponseParams();
            Cat.t("CLIENT_BIZ").d("B posParam: %s", resInitMsg.sPosParams.toString());
        }
        if (resInitMsg != null){
            // Clears the token and free-amount fields on the shared data object, so they never
            // reach the caller's JSON.
            resInitMsg.token = null;
            resInitMsg.signFreeAmt = null;
            resInitMsg.pwFreeStage = null;
            resInitMsg.pwFreeAmt = null;
        }
        // The new wrapper copies code and message but reuses the same data object.
        BLResponse<ResInitMsg> responseTemp = new BLResponse<>();
        responseTemp.responseCode = response.responseCode;
        responseTemp.responseMsg = response.responseMsg;
        responseTemp.data = resInitMsg;
        // response.data is resInitMsg, so this logs the parameters after conversion.
        if(response.data == null || response.data.sPosParams == null)
        {
            Cat.t("CLIENT_BIZ").d("C posParam: %s", "null");
        }
        else {
            Cat.biz(bizId).t("CLIENT_BIZ").d("C posParam: %s", response.data.sPosParams.toString());
        }

        return responseTemp;
    }

    @Override
    public void onInitResponse(final BLResponse<ResInitMsg> response) {
        applyInitResult(response.data);
        respondSuccess(ResponseJson.convertResponse(prepareResponse(response)));
    }

    @Override
    public void onInitError(String responseCode, BLResponse response) {
        respondFail(ResponseJson.responseToJson(response));
    }

    @Override
    public void start() {
        // Entry point; sends the request built by buildInitMsg.
        requestInit();
    }

    @Override
    public ReqInitMsg buildInitMsg() {
        ReqInitMsg reqInitMsg = new ReqInitMsg();
        // Assumes the holder's params is an InitParams2; any other type throws ClassCastException.
        InitParams2 initParams = (InitParams2) initModel.params;
        reqInitMsg.merchantId = initParams.merchantId;
        reqInitMsg.terminalId = initParams.terminalId;
        reqInitMsg.devSn = initParams.devSn;
        reqInitMsg.publicKey = RsaUtils2.encryptPublicKey();
        return reqInitMsg;
    }
}
