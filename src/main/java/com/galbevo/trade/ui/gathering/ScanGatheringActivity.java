/*
 * Collects an amount, checks it against limits fetched from the server, opens a camera scan screen
 * and submits the returned auth code with the amount as an order. After a successful order, a
 * countdown timer and a status poll run side by side. Each poll either opens the result page when
 * the status leaves 300, or posts a handler message to poll again 3 s later while more than 5
 * seconds remain. When the countdown reaches 60, the last polled result is shown. The callbacks
 * share orderDetail, queryResult and countdownSeconds.
 */
package com.galbevo.trade.ui.gathering;

import kotlin.text.StringsKt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountInputFilter;
import base.util.AmountUtil;
import base.core.AppContext;
import base.util.CountdownHelper;
import base.util.DateUtil;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import app.resource.StaticResourceLoader;
import app.api2.TradeApiProvider;
import app.ui.injection.gathering.InjectScanGatheringActivity;
import com.galbevo.commonbase.widget.HcView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.BtoCOrderDetail;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.entity.TransLimitResult;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;


public final class ScanGatheringActivity extends InjectScanGatheringActivity {

    /**
     * Trade-time resource from the static loader; it is null until that callback runs, and null
     * shows as empty text.
     */
    public StaticCommonBean c2bTimeConfig;

    /**
     * Set from the merchant's isHaveScanCode flag; while false, tapping scan only shows a toast.
     */
    public boolean merchantActivated;

    /**
     * Seconds left in the countdown, written on each tick as 60 minus the tick value; polls are
     * rescheduled only while this exceeds 5.
     */
    public long countdownSeconds = 60;

    /**
     * Per-payment bounds in cents, compared with getAmountInCents. Until loadTransLimit succeeds
     * both are 1000, so only an input equal to 10.00 passes validateAmount.
     */
    public long singleLimitMin = 1000;

    public long singleLimitMax = 1000;

    /**
     * Countdown subscription, disposed by openResultPage and onDestroy to stop further ticks.
     */
    public Disposable timerDisposable;

    /**
     * Holds only the latest status query; each new query overwrites it.
     */
    public Disposable queryDisposable;

    /**
     * The what code shared by posted poll messages, the handler callback and removeMessages in
     * onDestroy.
     */
    public final int queryMessageWhat = 0x65;

    /**
     * Last successful poll result, even a still-pending one; the countdown shows it when it
     * reaches 60.
     */
    public OrderQueryResult queryResult;

    /**
     * Order returned by placeBToCOrder; queryOrderStatus does nothing while it is null.
     */
    public BtoCOrderDetail orderDetail;

    public MerchantInfoManager mAppCache;

    public RxPermissions mRxPermissions;

    /**
     * Lazily created id-to-View map behind findCachedView.
     */
    public HashMap viewCache;

    /**
     * Created while the activity is constructed, so it runs on that thread's Looper. A
     * queryMessageWhat message re-runs queryOrderStatus, and returning false lets Handler's own
     * handleMessage run as well.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_scan_gathering);
        initTitleBar(true, "");
        setStatusBarLight(false);
        initView();
    }

    /**
     * 初始化View
     */
    public final void initView() {
        //沉浸式头部
        int statusBarH = AppContext.getStatusBarHeight();
        ((HcView) findCachedView(R.id.vStatusBar)).getLayoutParams().height = statusBarH;

        EditText etAmount = (EditText) findCachedView(R.id.etAmount);
        // AmountInputFilter runs first, then a LengthFilter caps the text at 8 characters, decimal
        // point included.
        etAmount.setFilters(new InputFilter[]{new AmountInputFilter(), new InputFilter.LengthFilter(8)});

        mRxPermissions = new RxPermissions(this);

        // Limits are requested at startup; validateAmount uses the 1000 defaults until a
        // successful response replaces them.
        loadTransLimit();

        mAppCache.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                if (null == info) return;
                TextView tvSettleBankInfo = (TextView) findCachedView(R.id.tvSettleBankInfo);
                // Shows the bank name followed by the card number's text after its last '*', e.g.
                // "12**34" gives "34"; with no '*', nothing is appended.
                tvSettleBankInfo.setText(
                        info.getSettleBankName() + "" + StringsKt.substringAfterLast(info.getSettleCardNo(), "*", ""));
                setMerchantActivated(info.isHaveScanCode());
            }
        });

        StaticResourceLoader.loadStaticResources(staticData -> {
            setC2bTimeConfig(staticData.getC2bTradeTime());
            ((TextView) findCachedView(R.id.c2bTime)).setText(null == c2bTimeConfig ? "" : c2bTimeConfig.getResValue());
        });
        // Sets the text now from the current field, which is empty unless the loader's callback
        // has already run; the callback sets it again when data arrives.
        TextView c2bTime = (TextView) findCachedView(R.id.c2bTime);
        c2bTime.setText(null == c2bTimeConfig ? "" : c2bTimeConfig.getResValue());
    }

    /**
     * 发出扫码商户码的请求
     */
    @SuppressWarnings("ConstantConditions")
    public final void payWithAuthCode(String authCode) {
        showProcessing("交易中");
        HashMap<String, Object> params = new HashMap<>();
        params.put("authCode", authCode == null ? "" : authCode);
        // The amount is re-read from the field here, so the field must still hold a parsable
        // number when the scan returns.
        params.put("amount", getAmountInCents());
        Observable<ResponseInfo<BtoCOrderDetail>> paymentObservable =
                TradeApiProvider.getTradeApi().placeBToCOrder(RequestHelper.mapToRawBody(params));

        RequestExtensionsKt.requestWithLifecycle(paymentObservable,
                this, new ApiCallback<ResponseInfo<BtoCOrderDetail>>() {
                    @Override
                    public void onNext(ResponseInfo<BtoCOrderDetail> t) {
                        // On success the countdown and the first poll start together; any other
                        // reply or an error only hides the processing view.
                        if (t.isSuccessResult()) {
                            orderDetail = t.getData();
                            runCountdown();
                            queryOrderStatus();
                        } else {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideLoading();

                    }
                });
    }

    /**
     * 倒计时结束时跳转交易结果页
     */
    public final void runCountdown() {
        CountdownHelper.start(1000, new CountdownHelper.Callback() {

            @Override
            public void onTick(long countdown) {
                // Example: tick 56 gives 4 seconds left, and since 4 - 5 is not positive, no
                // further poll is scheduled and the countdown finishes on its own.
                countdownSeconds = 60 - countdown;
                if (countdown == 60) {
                    // At 60 the last polled result is shown. If no poll has succeeded it is null,
                    // and openResultPage stops the timer and polling and hides the loading view.
                    openResultPage(queryResult);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                timerDisposable = disposable;
            }
        });
    }

    /**
     * 每三秒查询一次 订单状态
     * 订单状态不是 300 时跳转结果页
     */
    @SuppressWarnings("ConstantConditions")
    public final void queryOrderStatus() {
        if (null == orderDetail) return;
        HashMap<String, Object> params = new HashMap<>();
        params.put("outTradeNo", orderDetail.getOutTradeNo());
        // tradeDate keeps only the year and month of the order's pay time.
        String tradeDate = DateUtil.convert(orderDetail.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM");
        params.put("tradeDate", tradeDate);

        Observable<ResponseInfo<OrderQueryResult>> resultObservable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(resultObservable, this,
                new ApiCallback<ResponseInfo<OrderQueryResult>>() {
            @Override
            public void onNext(ResponseInfo<OrderQueryResult> t) {
                if (t.isSuccessResult()) {
                    queryResult = t.getData();
                    // 0x12C is 300, the value that keeps polling; any other status stops polling
                    // and opens the result page at once.
                    if (t.getData().getOrderStatus() != 0x12C) {
                        openResultPage(t.getData());
                    } else {
                        // 查询结果如果还在交易中 则3秒后再次查询
                        if ((countdownSeconds - 5) > 0) {
                            // Rescheduled only while more than 5 seconds remain, so no new poll is
                            // queued in the last 5 seconds.
                            handler.sendEmptyMessageDelayed(getQueryMessageWhat(), 3 * 1000);
                        }
                    }
                } else if ((countdownSeconds - 5) > 0) {
                    // A failed query is asked again, as a pending one is.
                    handler.sendEmptyMessageDelayed(getQueryMessageWhat(), 3 * 1000);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if ((countdownSeconds - 5) > 0) {
                    handler.sendEmptyMessageDelayed(getQueryMessageWhat(), 3 * 1000);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so openResultPage and onDestroy can cancel this query while it is in
                // flight.
                queryDisposable = d;
            }
        });
    }

    /**
     * 获取支付的最大、最小限额
     */
    @SuppressWarnings("ConstantConditions")
    public final void loadTransLimit() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("payChannel", 0x190);
        Observable<ResponseInfo<TransLimitResult>> resultObservable =
                TradeApiProvider.getTradeApi().getPaymentLimit(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(resultObservable, this, new ApiCallback<ResponseInfo<TransLimitResult>>(this) {
            @Override
            public void onNext(ResponseInfo<TransLimitResult> t) {
                if (t.isSuccessResult()) {
                    // Both bounds come from the response and are shown via AmountUtil as a min -
                    // max range; a failed reply leaves the previous bounds in place.
                    setSingleLimitMax(t.getData().getSinglePayTransLimitAmount());
                    setSingleLimitMin(t.getData().getSinglePayTransLimitMinAmount());
                    TextView tvPaymentLimit = (TextView) findCachedView(R.id.tvPaymentLimit);
                    tvPaymentLimit.setText("单笔限额" + AmountUtil.formatAmount(getSingleLimitMin()) + " - " +
                            AmountUtil.formatAmount(getSingleLimitMax()) + " ");
                }
            }
        });
    }

    /**
     * 跳转支付结果页
     */
    public final void openResultPage(OrderQueryResult orderQueryResult) {
        // Both subscriptions are disposed before anything else, also when the result is null.
        if (null != timerDisposable) timerDisposable.dispose();
        if (null != queryDisposable) queryDisposable.dispose();
        // A null result means no poll succeeded before the countdown ended; only the loading view
        // is hidden and no page opens.
        if (null == orderQueryResult) {
            hideLoading();
            return;
        }
        Intent intent = new Intent(this, GatheringResultActivity.class);
        intent.putExtra("result", orderQueryResult);
        startActivity(intent);
        // After the result page starts, the amount field is cleared for the next payment.
        hideLoading();
        ((EditText) findCachedView(R.id.etAmount)).setText("");
    }

    public final void setMerchantActivated(boolean merchantActivated) {
        this.merchantActivated = merchantActivated;
    }

    public final void setC2bTimeConfig(StaticCommonBean c2bTimeConfig) {
        this.c2bTimeConfig = c2bTimeConfig;
    }

    public final long getSingleLimitMin() {
        return singleLimitMin;
    }

    public final void setSingleLimitMin(long singleLimitMin) {
        this.singleLimitMin = singleLimitMin;
    }

    public final long getSingleLimitMax() {
        return singleLimitMax;
    }

    public final void setSingleLimitMax(long singleLimitMax) {
        this.singleLimitMax = singleLimitMax;
    }

    public final long getCountdown() {
        return countdownSeconds;
    }

    public final int getQueryMessageWhat() {
        return queryMessageWhat;
    }

    public final void setCountdown(long countdown) {
        this.countdownSeconds = countdown;
    }

    public final Handler getHandler() {
        return handler;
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
        // Both bounds are inclusive: an amount equal to the min or the max passes.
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
        // Math.round absorbs double error: 0.29 * 100 is 28.999999999999996, which rounds to 29
        // where a cast would give 28.
        return Math.round(Double.parseDouble(etAmount.getText().toString()) * 100);
    }

    @SuppressLint("CheckResult")
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlModifyBank) {
            ARouter.getInstance().build("/auth/modifyCardTip")
                    .navigation(this);
        } else if (id == R.id.tvScan) {
            // The activation check comes before amount validation, so an unactivated merchant sees
            // only this toast.
            if (!merchantActivated) {
                showToast("您尚未入驻成功，暂不支持交易");
                return;
            }
            if (!validateAmount()) {
                return;
            }
            // The scanner opens only when camera permission is granted; a denial does nothing.
            mRxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            ARouter.getInstance().build("/business/scan")
                                    .navigation(this, 0x64);
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x64) {
            if (resultCode == Activity.RESULT_OK) {
                // A null Intent gives a null code, which payWithAuthCode sends as an empty string.
                String authCode = data == null ? null : data.getStringExtra("result");
                payWithAuthCode(authCode);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the countdown, any pending poll and any status query in flight before teardown.
        handler.removeMessages(getQueryMessageWhat());
        if (null != timerDisposable) timerDisposable.dispose();
        if (null != queryDisposable) queryDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Looks each id up once and reuses the View afterwards; an id that is not found stores null,
     * so later calls search again.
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
