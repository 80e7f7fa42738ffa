/*
 * Runs a card-swipe collection screen. The user enters an amount, which is checked against
 * per-transaction limits fetched from the server. A pre-order is then created, and its trade
 * number is passed to the payment SDK. After the SDK reports success, the handler posts a delayed
 * message that calls queryOrderStatus, and OrderStatusCallback keeps re-posting it while
 * retryCount allows, until the result screen opens. preOrderDetail, retryCount and the handler
 * carry state between these steps, and a query does nothing until createPreOrder has set
 * preOrderDetail.
 */
package com.galbevo.trade.ui.mpos;

import com.orhanobut.logger.Logger;
import kotlin.text.StringsKt;
import androidx.lifecycle.Observer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galbevo.commonbase.widget.HcView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.sdkmpos.entity.MposResult;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.entity.PreOrderDetail;
import com.galbevo.trade.entity.TransLimitResult;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountInputFilter;
import base.util.AmountUtil;
import base.core.AppContext;
import base.util.DateUtil;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import app.payment.PaymentLauncher;
import app.api2.TradeApiProvider;
import app.ui.injection.mpos.InjectSwipeCardActivity;



import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;


public final class SwipeCardActivity extends InjectSwipeCardActivity {

    /**
     * Limits are in cents, the unit getAmountInCents returns, so 1000 is 10.00; these defaults
     * stay until a successful queryTransLimit reply replaces them.
     */
    public long minAmount = 1000;
    public long maxAmount = 5000000;

    public MerchantInfoManager appCache;
    public PreOrderDetail preOrderDetail;
    /**
     * What-code of the delayed message that triggers an order-status query; the handler ignores
     * any other code.
     */
    public final int queryMessageWhat = 101;
    /**
     * Queries left after the current one: payment success resets it to 2 and OrderStatusCallback
     * decrements it, so one payment gets at most three queries.
     */
    public int retryCount = 2;
    /**
     * Returning false marks the message as unhandled, so dispatch falls through to
     * Handler.handleMessage, which does nothing by default.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        public final boolean handleMessage(Message it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            if (it.what == getQueryMessageWhat()) {
                queryOrderStatus();
            }
            return false;
        }
    });
    public HashMap viewCache;

    public final int getQueryMessageWhat() {
        return this.queryMessageWhat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_swipe_card);
        setupTitleBar(true, "");
        setLightStatusBar(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removing pending query messages keeps a delayed query from firing after the screen is
        // destroyed.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void initView() {
        int height = AppContext.getStatusBarHeight();
        ((HcView) findViewCached(R.id.vStatusBar)).getLayoutParams().height = height;
        InputFilter[] filters = {new AmountInputFilter(), new InputFilter.LengthFilter(8)};
        EditText editText = (EditText) findViewCached(R.id.etAmount);
        Intrinsics.checkExpressionValueIsNotNull(editText, "etAmount");
        editText.setFilters(filters);
        new RxPermissions(this);
        MerchantInfoManager merchantInfoManager = this.appCache;
        // appCache must be injected before initView; when it is null, Kotlin's
        // uninitialized-property exception is thrown and no limits are fetched.
        if (merchantInfoManager != null) {
            merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
                @Override
                public void onChanged(MerchantInfo info) {
                    // The bank label takes the card number text after its last '*', so '****1234'
                    // adds '1234', and a number with no '*' adds nothing.
                    if (info != null) {
                        ((TextView) SwipeCardActivity.this.findViewCached(R.id.tvSettleBankInfo))
                                .setText(info.getSettleBankName() + StringsKt.substringAfterLast(info.getSettleCardNo(), "*", ""));
                    }
                }
            });
            queryTransLimit();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mAppCache");
        throw null;
    }

    // Looks up views by id once and caches them.
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // A missing id stores null, and a later get returning null repeats findViewById, so only
        // found views are actually reused.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final boolean checkAmountValid() {
        EditText editText = (EditText) findViewCached(R.id.etAmount);
        Intrinsics.checkExpressionValueIsNotNull(editText, "etAmount");
        boolean isEmpty = false;
        CharSequence text = editText.getText();
        // This empty check must come first, because getAmountInCents would throw
        // NumberFormatException on empty text.
        if (text == null || text.length() == 0) {
            isEmpty = true;
        }
        if (isEmpty) {
            showMsg("请填写金额");
            return false;
        } else if (getAmountInCents() < this.minAmount || getAmountInCents() > this.maxAmount) {
            showMsg("不在单笔限额内");
            return false;
        } else {
            return true;
        }
    }

    public final void queryOrderStatus() {
        PreOrderDetail it = this.preOrderDetail;
        if (it != null) {
            HashMap paramsMap = new HashMap();
            paramsMap.put("outTradeNo", it.getOutTradeNo());
            // The order time comes as yyyyMMddHHmmss, but the query sends only its year and month.
            String tradeDate = DateUtil.convertFormat(it.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM");
            paramsMap.put("tradeDate", tradeDate);
            Observable observable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(paramsMap));
            Intrinsics.checkExpressionValueIsNotNull(observable, "TradeNetWork.getAuthApi(…elp.mapToRawBody(parmas))");
            // The callback reads and decrements this activity's retryCount, so each reply decides
            // whether another query is posted.
            RequestExtensionsKt.requestWithLifecycle(observable, this, new OrderStatusCallback(this, this));
        }
    }

    public final long getAmountInCents() {
        EditText editText = (EditText) findViewCached(R.id.etAmount);
        Intrinsics.checkExpressionValueIsNotNull(editText, "etAmount");
        // Rounding absorbs binary error: 0.29 * 100 evaluates to 28.999999999999996, which rounds
        // to 29 instead of truncating to 28.
        return Math.round(Double.parseDouble(editText.getText().toString()) * ((double) 100));
    }

    public final void setPreOrderDetail(PreOrderDetail preOrderDetail) {
        this.preOrderDetail = preOrderDetail;
    }

    public final Handler getHandler() {
        return this.handler;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void queryTransLimit() {
        showLoading();
        HashMap paramsMap = new HashMap();
        paramsMap.put("payChannel", 100);
        Observable observable = TradeApiProvider.getTradeApi().getPaymentLimit(RequestHelper.mapToRawBody(paramsMap));
        Intrinsics.checkExpressionValueIsNotNull(observable, "TradeNetWork.getAuthApi(…elp.mapToRawBody(params))");
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<TransLimitResult>>(this) {
            @Override
            public void onNext(ResponseInfo<TransLimitResult> t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                // When the reply is not successful, the default limits stay in force and the limit
                // label is left unchanged.
                if (t.isSuccessResult()) {
                    SwipeCardActivity.this.setMaxAmount(t.getData().getSinglePayTransLimitAmount());
                    SwipeCardActivity.this.setMinAmount(t.getData().getSinglePayTransLimitMinAmount());
                    ((TextView) SwipeCardActivity.this.findViewCached(R.id.tvPaymentLimit))
                            .setText("单笔限额" + AmountUtil.formatAmount(SwipeCardActivity.this.getMinAmount()) + " - "
                            + AmountUtil.formatAmount(SwipeCardActivity.this.getMaxAmount()) + " ");
                }
            }
        });
    }

    public final long getMaxAmount() {
        return this.maxAmount;
    }

    public final void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final long getMinAmount() {
        return this.minAmount;
    }

    public final void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public final void createPreOrder() {
        HashMap paramsMap = new HashMap();
        // The amount goes out in cents, the same value startPayment later hands to the SDK.
        paramsMap.put("amount", Long.valueOf(getAmountInCents()));
        paramsMap.put("payType", Integer.valueOf(400));
        showLoading();
        Observable observable = TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(paramsMap));
        Intrinsics.checkExpressionValueIsNotNull(observable, "TradeNetWork.getAuthApi(….mapToRawBody(paramsMap))");
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                if (t.isSuccessResult()) {
                    // The detail is stored before payment starts, because queryOrderStatus later
                    // reads its trade number and order time.
                    SwipeCardActivity.this.setPreOrderDetail(t.getData());
                    SwipeCardActivity.this.startPayment(t.getData().getOutTradeNo());
                }
            }
        });
    }

    public final void startPayment(String orderId) {
        BLConsumeMsg request = new BLCPConsumeMsg();
        request.orderId = orderId;
        // The SDK receives the cents value as a string, so an entry of 12.50 becomes "1250".
        request.amt = String.valueOf(getAmountInCents());
        BLPaymentRequest<BLConsumeMsg> msg = new BLPaymentRequest<>();
        msg.data = request;
        PaymentLauncher.startPayment(this, msg, new BillPaymentCallback() {
            @Override
            public void onCancel(String data) {
                // A cancel is only logged, so no status query is scheduled.
                Logger.d("=== cancelData: " + data);
            }

            @Override
            public void onFailed(String data) {
                // The failure payload is parsed as MposResult JSON; if it does not parse or has no
                // message, an empty message is shown.
                Logger.d("=== failedData: " + data);
                MposResult result;
                try {
                    result = new Gson().fromJson(data, MposResult.class);
                } catch (JsonSyntaxException e) {
                    result = null;
                }
                String message = result != null ? result.getMsg() : null;
                if (message == null) {
                    message = "";
                }
                SwipeCardActivity.this.showMsg(message);
            }

            @Override
            public void onSuccess(String data) {
                SwipeCardActivity.this.showLoading();
                // Resetting to 2 gives every payment the same budget of three queries, the first
                // one second after success.
                SwipeCardActivity.this.setRetryCount(2);
                SwipeCardActivity.this.getHandler().sendEmptyMessageDelayed(SwipeCardActivity.this.getQueryMessageWhat(), 1000L);
                Logger.d("=== successData: " + data);
            }
        });
    }

    public final void startResultActivity(OrderQueryResult orderQueryResult) {
        Intent intent = new Intent(this, GatheringResultActivity.class);
        // The result screen receives the queried order under the "result" extra key.
        intent.putExtra("result", orderQueryResult);
        startActivity(intent);
    }

    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        int id = v.getId();
        if (id == R.id.rlModifyBank) {
            ARouter.getInstance().build("/auth/modifyCardTip").navigation(this);
        } else if (id == R.id.tvSwipeCard && checkAmountValid()) {
            createPreOrder();
        }
    }
}
