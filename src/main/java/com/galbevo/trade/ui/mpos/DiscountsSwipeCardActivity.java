/*
 * Collects an amount, checks it against limits for payChannel 100, creates a pre-order, and passes
 * its order number and the amount in cents to a card payment launcher. When the launcher reports
 * success, retryCount is reset to 2 and a status query is posted 1 s later through the handler.
 * SwipeStatusCallback then either queries again after 1 s while the order is at 300 and retries
 * remain, or opens the result page. At most three queries run per payment, and a successful third
 * answer opens the result page even at 300.
 */
package com.galbevo.trade.ui.mpos;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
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
import app.ui.injection.mpos.InjectDiscountsSwipeCardActivity;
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
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.HashMap;

import kotlin.text.StringsKt;

import io.reactivex.Observable;


public final class DiscountsSwipeCardActivity extends InjectDiscountsSwipeCardActivity {

    /**
     * Bounds in cents until loadTransLimit succeeds: 1000 to 5000000, so inputs from 10.00 to
     * 50000.00 pass.
     */
    public long singleLimitMin = 1000;

    public long singleLimitMax = 5000000;

    /**
     * Pre-order from createPreOrder; queryOrderStatus returns early while it is null.
     */
    public PreOrderDetail preOrderDetail;

    public MerchantInfoManager mAppCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_discounts_swipe_card);
        initTitleBar(true, "");
        setStatusBarLight(false);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Passing null drops every pending message and callback, so no queued status query starts
        // after teardown.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void initView() {
        //沉浸式头部
        int statusBarH = AppContext.getStatusBarHeight();
        ((HcView) findCachedView(R.id.vStatusBar)).getLayoutParams().height = statusBarH;

        EditText etAmount = (EditText) findCachedView(R.id.etAmount);
        etAmount.setFilters(new InputFilter[]{new AmountInputFilter(), new InputFilter.LengthFilter(8)});

        RxPermissions mRxPermissions = new RxPermissions(this);

        mAppCache.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                if (null == info) return;
                TextView tvSettleBankInfo = (TextView) findCachedView(R.id.tvSettleBankInfo);
                // Shows the bank name plus whatever follows the last '*' of the card number, or
                // nothing if the number has no '*'.
                tvSettleBankInfo.setText(
                        info.getSettleBankName() + "" + StringsKt.substringAfterLast(info.getSettleCardNo(), "*", ""));
            }
        });

        loadTransLimit();
    }

    @SuppressWarnings("ConstantConditions")
    public final void queryOrderStatus() {
        if (null == preOrderDetail) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("outTradeNo", preOrderDetail.getOutTradeNo());
        // tradeDate keeps only the year and month of the pre-order's pay time.
        String tradeDate = DateUtil.convert(preOrderDetail.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM");
        params.put("tradeDate", tradeDate);

        Observable<ResponseInfo<OrderQueryResult>> resultObservable =
                TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(params));

        // SwipeStatusCallback gets this activity both as the request binder and as the host whose
        // retry counter and handler it drives.
        RequestExtensionsKt.requestWithLifecycle(resultObservable, this, new SwipeStatusCallback(this, this));
    }

    public final int queryMessageWhat = 0x65;

    /**
     * Re-queries left for the current payment; onSuccess resets it to 2, and SwipeStatusCallback
     * takes one for each reschedule.
     */
    public int retryCount = 2;

    /**
     * A message with what queryMessageWhat re-runs queryOrderStatus on the creating thread's
     * Looper. Returning false also lets Handler's own handleMessage run.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == getQueryMessageWhat()) {
                queryOrderStatus();
            }
            return false;
        }
    });

    public final Handler getHandler() {
        return handler;
    }

    public final int getQueryMessageWhat() {
        return queryMessageWhat;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 获取支付的最大、最小限额
     */
    @SuppressWarnings("ConstantConditions")
    public final void loadTransLimit() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // Limits are fetched for payChannel 100; a failed reply keeps the defaults above.
        params.put("payChannel", 100);
        Observable<ResponseInfo<TransLimitResult>> resultObservable =
                TradeApiProvider.getTradeApi().getPaymentLimit(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(resultObservable, this,
                new ApiCallback<ResponseInfo<TransLimitResult>>(this) {
            @Override
            public void onNext(ResponseInfo<TransLimitResult> t) {
                if (t.isSuccessResult()) {
                    setSingleLimitMax(t.getData().getSinglePayTransLimitAmount());
                    setSingleLimitMin(t.getData().getSinglePayTransLimitMinAmount());
                    TextView tvPaymentLimit = (TextView) findCachedView(R.id.tvPaymentLimit);
                    tvPaymentLimit.setText("单笔限额" + AmountUtil.formatAmount(getSingleLimitMin()) + " - " +
                            AmountUtil.formatAmount(getSingleLimitMax()) + " ");
                }
            }
        });
    }

    public final void setPreOrderDetail(PreOrderDetail preOrderDetail) {
        this.preOrderDetail = preOrderDetail;
    }

    public final void setSingleLimitMax(long singleLimitMax) {
        this.singleLimitMax = singleLimitMax;
    }

    public final long getSingleLimitMax() {
        return singleLimitMax;
    }

    public final long getSingleLimitMin() {
        return singleLimitMin;
    }

    public final void setSingleLimitMin(long singleLimitMin) {
        this.singleLimitMin = singleLimitMin;
    }

    // 下单
    public final void createPreOrder() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("amount", getAmountInCents());
        // 0x12C is 300, sent as payType next to the amount in cents.
        paramsMap.put("payType", 0x12C);
        showLoading();
        Observable<ResponseInfo<PreOrderDetail>> resultObservable =
                TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(paramsMap));

        RequestExtensionsKt.requestWithLifecycle(resultObservable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                // Only a successful pre-order starts the card payment, using the server's
                // outTradeNo as the order id.
                if (t.isSuccessResult()) {
                    setPreOrderDetail(t.getData());
                    startSwipePayment(t.getData().getOutTradeNo());
                }
            }
        });
    }

    // 刷卡交易
    public final void startSwipePayment(String orderId) {
        BLCPConsumeMsg blcpConsumeMsg = new BLCPConsumeMsg();
        blcpConsumeMsg.orderId = orderId;
        // The amount is read from the field again and sent as a cents string, e.g. "12.5" becomes
        // "1250".
        blcpConsumeMsg.amt = getAmountInCents() + "";

        BLPaymentRequest<BLCPConsumeMsg> blPaymentRequest = new BLPaymentRequest<>();
        blPaymentRequest.data = blcpConsumeMsg;

        PaymentLauncher.startPayment(this, blPaymentRequest, new BillPaymentCallback() {
            @Override
            public void onCancel(String cancelData) {
                // A cancel is only logged.
                Logger.d("=== cancelData: " + cancelData);

            }

            @Override
            public void onFailed(String failedData) {
                Logger.d("=== failedData: " + failedData);
                MposResult mposResult;
                try {
                    // The failure payload is parsed as JSON into MposResult; a syntax error leaves
                    // it null, and a null result or message gives an empty toast.
                    mposResult = (new Gson()).fromJson(failedData, MposResult.class);
                } catch (JsonSyntaxException e) {
                    mposResult = null;
                }
                showToast(mposResult == null || mposResult.getMsg() == null ? "" : mposResult.getMsg());
            }

            @Override
            public void onSuccess(String successData) {
                // Loading is shown while the status is polled; the first query runs 1 s later
                // through the handler, with two retries available.
                showLoading();
                setRetryCount(2);
                getHandler().sendEmptyMessageDelayed(getQueryMessageWhat(), 1000);
                Logger.d("=== successData: " + successData);
            }
        });
    }

    /**
     * 跳转支付结果页
     */
    public final void openResultPage(OrderQueryResult orderQueryResult) {
        // Starts GatheringResultActivity with the result under the "result" extra.
        Intent intent = new Intent(this, GatheringResultActivity.class);
        intent.putExtra("result", orderQueryResult);
        startActivity(intent);
    }


    /**
     * 验证输入金额
     *
     * @return 金额是否有效
     */
    public final boolean validateAmount() {
        EditText etAmount = (EditText) findCachedView(R.id.etAmount);
        // Empty text is rejected first, because parseDouble in getAmountInCents throws on an empty
        // string.
        if (TextUtils.isEmpty(etAmount.getText())) {
            showToast("请填写金额");
            return false;
        }
        long amountInCents = getAmountInCents();
        // Both bounds are inclusive; with the defaults, 10.00 (1000 cents) passes and 9.99 (999
        // cents) fails.
        if (amountInCents < getSingleLimitMin() || amountInCents > getSingleLimitMax()) {
            showToast("不在单笔限额内");
            return false;
        }
        return true;
    }

    /**
     * 单位元的交易金额转换为 单位分
     *
     * @return 交易金额 (分)
     */
    public final long getAmountInCents() {
        EditText etAmount = (EditText) findCachedView(R.id.etAmount);
        // Rounding after scaling keeps values like 0.29, whose product is just under 29, at 29
        // cents instead of truncating to 28.
        return Math.round(Double.parseDouble(etAmount.getText().toString()) * 100);
    }

    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlModifyBank) {
            ARouter.getInstance().build("/auth/modifyCardTip")
                    .navigation(this);
        } else if (id == R.id.tvSwipeCard && validateAmount()) {
            createPreOrder();
        }
    }

    public HashMap viewCache;

    /**
     * Caches each looked-up View by id; a missing id caches null and is searched again on the next
     * call.
     */
    public View findCachedView(int id) {
        if (null == viewCache) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (null == view) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
