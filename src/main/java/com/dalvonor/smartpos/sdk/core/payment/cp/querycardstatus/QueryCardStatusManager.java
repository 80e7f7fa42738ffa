/*
 * Sends one query-card-status business request for an account number and amount, and relays the
 * server's answer to QueryCardStatusCallback. The constructor only stores the inputs. start logs
 * and then calls sendRequest, which builds the request and runs it as a BizRequest. buildRequest
 * fills the version and business type from BizType.QUERYCARDSTATUS and the token from
 * PaymentConfig, and buildMessage supplies the data with both values encrypted by RsaUtils2.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqQueryCardStatusMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResQueryCardStatus;

public class QueryCardStatusManager {
    private static final String TAG = "QueryCardStatusManager--------%s";
    private final QueryCardStatusCallback callback;
    private final Context context;
    private final String accountNo;
    private final String amount;

    /**
     * accountNo and amount are kept as given and encrypted only when a request is built; callback
     * must be non-null, since both result paths call it without a check.
     */
    public QueryCardStatusManager(Context context, String accountNo, String amount, QueryCardStatusCallback callback) {
        this.callback = callback;
        this.accountNo = accountNo;
        this.amount = amount;
        this.context = context;
    }

    private BLRequest<ReqQueryCardStatusMsg> buildRequest() {
        BLRequest request = new BLRequest();
        request.version = BizType.QUERYCARDSTATUS.getTypeVersion();
        request.bizType = BizType.QUERYCARDSTATUS.getValue();
        // The token is read from PaymentConfig at each build, so a later sendRequest call picks up
        // any token change.
        request.token = PaymentConfig.getToken(context);
        request.data = buildMessage();
        return request;

    }

    private ReqQueryCardStatusMsg buildMessage() {
        ReqQueryCardStatusMsg message = new ReqQueryCardStatusMsg();
        message.bankAcctId = RsaUtils2.encryptByPrivateKey(accountNo);
        message.amt = RsaUtils2.encryptByPrivateKey(amount);
        return message;
    }

    public void start() {
        Cat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("Independent Authorization Query start execute ...");
        LogCat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("Independent Authorization Query start execute ...");
        sendRequest();
    }

    /**
     * Each call builds and executes a new request, so calling it again, or calling start after it,
     * sends the query again.
     */
    public void sendRequest() {
        BLRequest<ReqQueryCardStatusMsg> request = buildRequest();
        BizRequest<ResQueryCardStatus> task = new BizRequest<>(context, request, ResQueryCardStatus.class, new BaseRequest.Callback<ResQueryCardStatus>() {
            @Override
            public void onResponse(BLResponse<ResQueryCardStatus> result) {
                Cat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("independent Authorization Query onTaskSuccess");
                LogCat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("independent Authorization Query onTaskSuccess");
                callback.onQuerySuccess(result);

            }

            @Override
            public void onFailure(String code, BLResponse blResponse) {
                Cat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("independent Authorization Query onTaskError");
                LogCat.biz("CLIENT_BIZ").t("QueryCardStatusManager--------%s").d("independent Authorization Query onTaskError");
                // Failure details reach the caller only as the JSON form of the response produced
                // by ResponseJson; the code argument is not passed on.
                callback.onQueryError(ResponseJson.responseToJson(blResponse));
            }
        });
        task.execute();
    }

}
