/*
 * Shows the payment QR code for an order placed on the previous screen and waits for the buyer to
 * pay. initData reads the amount and order from the intent, draws the code, starts the countdown
 * and begins polling the order status. After each response the handler runs the poll again 3
 * seconds later, as long as more than 5 counts remain. A final status opens
 * GatheringResultActivity and closes this screen. At tick 60 both subscriptions are disposed and
 * the code is greyed out as expired, and refreshQrcode places a new order and restarts the same
 * cycle, sharing countDown, expired and the two disposables.
 */
package com.galbevo.trade.ui.gathering;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.CtoBOrderDetail;
import com.galbevo.trade.entity.OrderQueryResult;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountUtil;
import base.util.CountdownHelper;
import base.util.DateUtil;
import base.util.QrCodeUtil;
import base.util.ToastUtil;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import app.api2.TradeApiProvider;
import app.ui.injection.gathering.InjectAlipayQrcodeActivity;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;


public final class AlipayQrcodeActivity extends InjectAlipayQrcodeActivity {
    /**
     * The what code that marks poll messages, so the handler callback and onDestroy act only on
     * those messages.
     */
    public final int queryMessageWhat = 101;

    /**
     * The current order, replaced by refreshQrcode. While it is null the poll does nothing and the
     * pay button is inert.
     */
    public CtoBOrderDetail orderDetail;

    /**
     * Subscription of the most recent status query, kept so that expiry and onDestroy can cancel
     * it.
     */
    public Disposable queryDisposable;

    public Disposable countDownDisposable;

    /**
     * 交易金额（分）
     */
    public long amount;

    /**
     * Set only by setExpiredState. While it is true the pay button shows a toast instead of
     * opening the payment page.
     */
    public boolean expired;

    /**
     * Remaining count, written as 60 minus the elapsed tick. Polls are rescheduled only while it
     * is above 5.
     */
    public long countDown = 60L;

    /**
     * Dereferenced in initData without a null check, so it must be set before onCreate reaches
     * initData.
     */
    public MerchantInfoManager appCache;

    public HashMap viewCache;

    /**
     * Runs queryOrderStatus for each poll message. Returning false lets Handler also call its own
     * handleMessage, which adds nothing here.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message it) {
            if (it.what == getQueryMessageWhat()) {
                queryOrderStatus();
            }
            return false;
        }
    });

    public final long getCountDown() {
        return countDown;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final boolean isExpired() {
        return expired;
    }

    public final int getQueryMessageWhat() {
        return queryMessageWhat;
    }

    public final void setCountDown(long countDown) {
        this.countDown = countDown;
    }

    public final void initData() {
        // Amount in fen, defaulting to 0 when the extra is absent. It fills the label and becomes
        // the amount of refreshQrcode's new order.
        amount = getIntent().getLongExtra("amount", 0L);

        orderDetail = (CtoBOrderDetail) getIntent().getSerializableExtra("orderDetail");

        ((TextView) _$_findCachedViewById(R.id.tvAmount)).setText(String.valueOf(AmountUtil.toYuan(amount)));

        // Falls back to an empty string when there is no order or no URL, so the QR worker still
        // runs.
        generateQrcode(orderDetail != null && orderDetail.getPayQrCodeUrl() != null ? orderDetail.getPayQrCodeUrl() : "");

        MerchantInfoManager merchantInfoManager = appCache;
        // Observed with this activity as lifecycle owner. A null value leaves the payee label
        // unchanged.
        merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo merchantInfo) {
                if (merchantInfo != null) {
                    ((TextView) _$_findCachedViewById(R.id.tvName)).setText("收款人：" + merchantInfo.getRealName());
                }

            }
        });

        // From here the countdown and polling run side by side, and each poll response reads
        // countDown to decide whether to ask again.
        startCountDown();
        queryOrderStatus();
    }

    /**
     * Does nothing without an order. Status 300 is what GatheringResultActivity shows as in
     * progress. Any other status ends this screen and opens the result, while 300, or a failed
     * query, schedules another query.
     */
    public final void queryOrderStatus() {
        CtoBOrderDetail orderDetail = this.orderDetail;
        if (orderDetail != null) {
            HashMap<String, Object> params = new HashMap();
            params.put("outTradeNo", orderDetail.getOutTradeNo());
            // Only the year and month of the order time are sent, cut from the full yyyyMMddHHmmss
            // stamp to yyyyMM.
            params.put("tradeDate", DateUtil.convertDateFormat(orderDetail.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM"));
            Observable<ResponseInfo<OrderQueryResult>> observable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(params));
            final AlipayQrcodeActivity mActivity = this;
            RequestExtensionsKt.requestWithLifecycle(observable, mActivity, new ApiCallback<ResponseInfo<OrderQueryResult>>() {
                @Override
                public void onNext(ResponseInfo<OrderQueryResult> t) {
                    if (t.isSuccessResult()) {
                        if (t.getData().getOrderStatus() != 300) {
                            Intent intent = new Intent(AlipayQrcodeActivity.this, GatheringResultActivity.class);
                            intent.putExtra("result", t.getData());
                            startActivity(intent);
                            finish();
                        } else if (getCountDown() - 5 > 0L) {
                            getHandler().sendEmptyMessageDelayed(getQueryMessageWhat(), 3000L);
                        }
                    } else if (getCountDown() - 5 > 0L) {
                        // A failed query is asked again, as a pending one is.
                        getHandler().sendEmptyMessageDelayed(getQueryMessageWhat(), 3000L);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Errors are retried under the same countDown rule, after the base callback
                    // has handled the error.
                    if (getCountDown() - 5 > 0L) {
                        getHandler().sendEmptyMessageDelayed(getQueryMessageWhat(), 3000L);
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {
                    // Stored so that expiry and onDestroy can cancel the request in flight.
                    AlipayQrcodeActivity.this.queryDisposable = d;
                }
            });
        }

    }

    public final void startCountDown() {
        // A refreshed code restarts the countdown: the old one stops first, so it cannot expire
        // the new code.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        // Each tick sets countDown to 60 minus tick, so tick 45 shows 15. At tick 60 the countdown
        // disposes itself, cancels the current query and marks the code expired.
        CountdownHelper.start(1000L, new CountdownHelper.Callback() {
            @Override
            public void onTick(long tick) {
                setCountDown(60 - tick);
                TextView tvCountDown = (TextView) _$_findCachedViewById(R.id.tvCountDown);
                if (tvCountDown != null) {
                    tvCountDown.setText(String.valueOf(getCountDown()));
                }
                if (tick == 60L) {
                    Disposable countDownDisposable = AlipayQrcodeActivity.this.countDownDisposable;
                    if (countDownDisposable != null) {
                        countDownDisposable.dispose();
                    }
                    Disposable queryDisposable = AlipayQrcodeActivity.this.queryDisposable;
                    if (queryDisposable != null) {
                        queryDisposable.dispose();
                    }
                    setExpiredState(true);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Keeps this run's handle so that the next startCountDown or onDestroy can stop
                // it.
                countDownDisposable = disposable;
            }
        });
    }

    /**
     * Places a new order for the same amount. On success it replaces the order, redraws the code,
     * restarts the countdown and polling, and clears the expired look. A failed response changes
     * nothing.
     */
    public final void refreshQrcode() {
        showLoading();
        HashMap<String, Object> params = new HashMap();
        params.put("amount", (Object) amount);
        params.put("payType", 100);
        Observable<ResponseInfo<CtoBOrderDetail>> observable = TradeApiProvider.getTradeApi().placeCToBOrder(RequestHelper.mapToRawBody(params));
        final AlipayQrcodeActivity mActivity = this;
        RequestExtensionsKt.requestWithLifecycle(observable, mActivity, new ApiCallback<ResponseInfo<CtoBOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<CtoBOrderDetail> t) {
                if (t.isSuccessResult()) {
                    // Reset before polling restarts. After expiry countDown is 0, and a poll
                    // response arriving before the first new tick would otherwise see 0 - 5 and
                    // not reschedule.
                    setCountDown(60L);
                    orderDetail = t.getData();
                    generateQrcode(t.getData().getPayQrCodeUrl());
                    startCountDown();
                    queryOrderStatus();

                    if (isExpired()) {
                        setExpiredState(false);
                    }
                }
            }
        });
    }

    /**
     * Shows or hides the expiry overlay and fades the QR to 10% opacity or back to full. It also
     * records the flag that the pay button checks.
     */
    public final void setExpiredState(boolean expired) {
        if (expired) {
            RelativeLayout rlDue = (RelativeLayout) _$_findCachedViewById(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.VISIBLE);
            }
            ImageView ivQrcode = (ImageView) _$_findCachedViewById(R.id.ivQrcode);
            ivQrcode.setAlpha(0.1f);
            this.expired = expired;
        } else {
            RelativeLayout rlDue = (RelativeLayout) _$_findCachedViewById(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.GONE);
            }
            ImageView ivQrcode = (ImageView) _$_findCachedViewById(R.id.ivQrcode);
            ivQrcode.setAlpha(1f);
            this.expired = expired;
        }
    }

    /**
     * Opens the URI with a VIEW intent and closes this screen. If no app can handle it,
     * startActivity throws, a toast is shown instead and the screen stays open.
     */
    public final void openAlipay(String qrcode) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(qrcode);
            intent.setData(uri);
            startActivity(intent);

            finish();
        } catch (Exception e) {
            ToastUtil.show("未安装支付宝");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_alipay_qrcode);
        initTitleBar(true, "");
        setStatusBarColor(R.color.common_blue, false);

        // initData looks up views right away, so it must run after setContentView.
        initData();
    }

    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btPay) {
            if (expired) {
                showToast("二维码已过期");
                return;
            }
            CtoBOrderDetail ctoBOrderDetail = this.orderDetail;
            if (ctoBOrderDetail != null) {
                String payQrcode = ctoBOrderDetail.getPayQrCodeUrl();
                if (payQrcode != null) {
                    if (payQrcode.startsWith("alipays://")) {
                        openAlipay(payQrcode);

                    } else {
                        Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
                        postcard.withString("path", payQrcode);
                        postcard.withString("title", "跳转支付宝");
                        postcard.navigation();
                    }
                }
            }

        } else if (id == R.id.tvRefreshCode) {
            refreshQrcode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued poll messages so that the handler cannot start a query after the screen
        // is gone.
        handler.removeMessages(queryMessageWhat);

        Disposable disposable = countDownDisposable;
        if (disposable != null) {
            disposable.dispose();
        }

        Disposable disposable2 = queryDisposable;
        if (disposable2 != null) {
            disposable2.dispose();
        }
    }

    /**
     * Each call starts its own thread, and the image shown is whichever result reaches the UI
     * thread last.
     */
    public final void generateQrcode(final String str) {
        // The bitmap is built off the main thread and then shown on the UI thread
        new Thread(new Runnable() {
            @Override
            public final void run() {
                final Bitmap qrBitmap = QrCodeUtil.createQrBitmap(str);
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ImageView ivQrcode = (ImageView) _$_findCachedViewById(R.id.ivQrcode);
                        if (ivQrcode != null) {
                            ivQrcode.setImageBitmap(qrBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up a view once and keeps it in viewCache, keyed by id. A null result is stored too,
     * but because get then returns null it is looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
