/*
 * Shows a payment QR code for an amount passed in the intent, counts down 60 seconds on screen,
 * and polls the order status every 3 seconds until the status leaves 300. When that happens, the
 * result screen opens. initView starts the first countdown and poll. The refresh button gets a new
 * code in one of two ways, chosen by the stored product type: a pre-order request followed by the
 * payment SDK, or a scan-pay request. Both paths share preOrderDetail, authCode, countDown and
 * expired, and each resets them before restarting the countdown and polling. The saved bitmap can
 * be written to storage unless the code has expired.
 */
package com.galbevo.trade.ui.mpos;

import com.orhanobut.logger.Logger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.google.gson.Gson;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.sdkmpos.entity.MposResult;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.entity.PreOrderDetail;
import com.galbevo.trade.entity.UnionPayQrCodeResult;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;

import base.AppConfig;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountUtil;
import base.core.AppContext;
import base.util.CountdownHelper;
import base.util.DateUtil;
import base.util.ImageUtil;
import base.util.SpUtil;
import base.util.QrCodeUtil;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import app.api2.TradeApiProvider;
import app.ui.injection.mpos.InjectUnionPayQrcodeShowActivity;


import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

public final class UnionPayQrcodeShowActivity extends InjectUnionPayQrcodeShowActivity {

    /**
     * Seconds left on the current code, reset to 60 for each new code; the polling loop reads it
     * to stop rescheduling once 5 or fewer seconds remain.
     */
    public long countDown = 60;
    public long amount;
    public Disposable countDownDisposable;
    public Disposable queryDisposable;
    public PreOrderDetail preOrderDetail;
    public Bitmap qrCodeBitmap;
    /**
     * Message code that links the handler to queryOrderStatus; onDestroy removes pending messages
     * by this code.
     */
    public final int queryWhat = 101;
    /**
     * Overwritten in onCreate from stored settings before initView runs; if it matches neither
     * AppConfig constant checked in onClick, the refresh button does nothing.
     */
    public int productType = 100;
    public String authCode = "";
    /**
     * Set only through updateExpiredView; it blocks saving and tells both refresh paths to restore
     * the normal view.
     */
    public boolean expired;
    public HashMap<Integer, View> viewCache;

    public MerchantInfoManager appCache;

    /**
     * Delayed messages sent here call queryOrderStatus again, which is how the 3-second polling
     * loop is driven; returning false leaves the message to the handler's own handleMessage as
     * well.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == queryWhat) {
                queryOrderStatus();
            }
            return false;
        }
    });

    /**
     * Must run after setContentView because every lookup goes through findViewCached. A missing
     * amount extra becomes 0, and a missing preOrderDetail means no polling starts.
     */
    public final void initView() {
        int height = AppContext.getStatusBarHeight();
        ViewGroup.LayoutParams params = findViewCached(R.id.vStatusBar).getLayoutParams();
        params.height = height;

        amount = getIntent().getLongExtra("amount", 0);
        preOrderDetail = (PreOrderDetail) getIntent().getSerializableExtra("preOrderDetail");
        String code = getIntent().getStringExtra("authCode");
        // A null extra becomes an empty string so the QR encoder always receives a string.
        authCode = code == null ? "" : code;

        TextView tvAmount = (TextView) findViewCached(R.id.tvAmount);
        tvAmount.setText(String.valueOf(AmountUtil.formatAmount(amount)));

        createQrCodeImage(authCode);

        // Observed with this activity as lifecycle owner, so updates stop with it; null merchant
        // info leaves the name field unchanged.
        appCache.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo merchantInfo) {
                if (merchantInfo != null) {
                    TextView tvName = (TextView) findViewCached(R.id.tvName);
                    tvName.setText("收款人：" + merchantInfo.getRealName());
                }
            }
        });

        startCountDown();
        queryOrderStatus();
    }

    /**
     * Does nothing while preOrderDetail is null. tradeDate is the order time parsed with pattern
     * yyyyMMddHHmmss and written back as yyyyMM, its year-month part.
     */
    public final void queryOrderStatus() {
        if (preOrderDetail != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("outTradeNo", preOrderDetail.getOutTradeNo());
            params.put("tradeDate", DateUtil.formatDate(preOrderDetail.getPayOrderTime(), "yyyyMMddHHmmss", "yyyyMM"));
            Observable<ResponseInfo<OrderQueryResult>> observable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(params));
            RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<OrderQueryResult>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Kept so that countdown expiry and onDestroy can cancel a query still in
                    // flight.
                    queryDisposable = d;
                }

                @Override
                public void onNext(ResponseInfo<OrderQueryResult> t) {
                    if (t.isSuccessResult()) {
                        // Any status other than 300 ends this screen: the query result goes to
                        // GatheringResultActivity and the activity finishes; 300 keeps polling.
                        if (t.getData().getOrderStatus() != 300) {
                            Intent intent = new Intent(UnionPayQrcodeShowActivity.this, GatheringResultActivity.class);
                            intent.putExtra("result", t.getData());
                            startActivity(intent);
                            finish();
                        } else {
                            // The 5-second margin: with countDown 8 another query is queued 3 s
                            // later, but a response arriving at countDown 5 gives 5 - 5 = 0 and
                            // queues nothing, so polling stops before the code expires.
                            if (countDown - 5 > 0) {
                                handler.sendEmptyMessageDelayed(queryWhat, 3000);
                            }
                        }
                    } else if (countDown - 5 > 0) {
                        // A failed query is asked again, as a pending one is.
                        handler.sendEmptyMessageDelayed(queryWhat, 3000);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // A transport error is retried under the same margin as a pending status.
                    if (countDown - 5 > 0) {
                        handler.sendEmptyMessageDelayed(queryWhat, 3000);
                    }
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
        CountdownHelper.start(1000, new CountdownHelper.Callback() {
            @Override
            public void onSubscribe(Disposable disposable) {
                countDownDisposable = disposable;
            }

            @Override
            public void onTick(long time) {
                // time is the tick count since this countdown began, so tick 45 shows 15 seconds
                // left.
                countDown = 60 - time;
                TextView textView = (TextView) findViewCached(R.id.tvCountDown);
                if (textView != null) {
                    textView.setText(String.valueOf(countDown));
                }
                // On the 60th tick the timer stops, any running query is cancelled and the code is
                // shown as expired.
                if (time == 60) {
                    if (countDownDisposable != null) {
                        countDownDisposable.dispose();
                    }
                    if (queryDisposable != null) {
                        queryDisposable.dispose();
                    }
                    updateExpiredView(true);
                }
            }
        });
    }

    /**
     * The overlay and an alpha of 0.1 mark an expired code; passing false hides the overlay and
     * restores full alpha.
     */
    public final void updateExpiredView(boolean isExpire) {
        if (isExpire) {
            RelativeLayout rlDue = (RelativeLayout) findViewCached(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.VISIBLE);
            }
            ImageView ivQrcode = (ImageView) findViewCached(R.id.ivQrcode);
            ivQrcode.setAlpha(0.1f);
            expired = isExpire;
        } else {
            RelativeLayout rlDue = (RelativeLayout) findViewCached(R.id.rlDue);
            if (rlDue != null) {
                rlDue.setVisibility(View.GONE);
            }
            ImageView ivQrcode = (ImageView) findViewCached(R.id.ivQrcode);
            ivQrcode.setAlpha(1f);
            expired = isExpire;
        }
    }

    /**
     * On success, loading stays on screen until one of the SDK callbacks in startScanPayment
     * dismisses it; a failed response or error dismisses it here.
     */
    public final void requestPreOrder() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("amount", amount);
        paramsMap.put("payType", 500);

        showLoading();
        Observable<ResponseInfo<PreOrderDetail>> observable = TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(paramsMap));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>() {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                if (t.isSuccessResult()) {
                    // Replaced before the SDK call, so later polling targets the new order number
                    // rather than the expired one.
                    preOrderDetail = t.getData();
                    startScanPayment(preOrderDetail.getOutTradeNo());
                } else {
                    dismissLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                super.onError(e);
            }
        });
    }

    public final void requestQrCode() {
        showLoading();

        HashMap<String, Object> params = new HashMap<>();
        params.put("amount", amount);
        params.put("merchantCode", SpUtil.getString(SpUtil.MERCHANT_CODE));

        String latitude;
        // Stored coordinates that are empty fall back to fixed values, so the request always
        // carries both latitude and longitude.
        if (SpUtil.getString(SpUtil.LATITUDE).length() == 0) {
            latitude = "22.543099";
        } else {
            latitude = SpUtil.getString(SpUtil.LATITUDE);
        }
        params.put("latitude", latitude);

        String longitude;
        if (SpUtil.getString(SpUtil.LONGITUDE).length() == 0) {
            longitude = "114.057868";
        } else {
            longitude = SpUtil.getString(SpUtil.LONGITUDE);
        }
        params.put("longitude", longitude);
        params.put("payType", 500);

        Observable<ResponseInfo<PreOrderDetail>> observable = TradeApiProvider.getTradeApi().scanPay(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                if (t.isSuccessResult()) {
                    preOrderDetail = t.getData();
                    authCode = t.getData().getDimensionCode();
                    // Reset before polling restarts: after expiry countDown is 0, and because the
                    // first countdown tick comes a second later, a quick first response would
                    // otherwise fail the margin check and never reschedule.
                    countDown = 60;
                    createQrCodeImage(authCode);
                    startCountDown();
                    queryOrderStatus();

                    // The normal view is restored only when the previous code had expired.
                    if (expired) {
                        updateExpiredView(false);
                    }
                }
            }
        });
    }

    /**
     * Sends the order number and the long amount, as a decimal string, to the payment SDK with two
     * callbacks; only cashPayResult carries the new authorization code back into this screen.
     */
    public final void startScanPayment(String outTradeNo) {
        BLScanCSBConsumeMsg bl = new BLScanCSBConsumeMsg();
        bl.orderId = outTradeNo;
        bl.amt = String.valueOf(amount);
        bl.payType = "CUPCSB";

        // Built but not handed to the SDK; the call below takes the message itself.
        BLPaymentRequest<BLScanCSBConsumeMsg> blPaymentRequest = new BLPaymentRequest<>();
        blPaymentRequest.data = bl;

        BillPaymentCallback cashPayResult = new BillPaymentCallback() {
            @Override
            public void onSuccess(String s) {
                dismissLoading();
                // If the JSON parses to null, the shown code and countdown stay as they were and
                // only the log line runs.
                UnionPayQrCodeResult result = new Gson().fromJson(s, UnionPayQrCodeResult.class);
                if (result != null) {
                    authCode = result.getAuthCode();
                    countDown = 60;
                    createQrCodeImage(authCode);
                    startCountDown();
                    queryOrderStatus();

                    if (expired) {
                        updateExpiredView(false);
                    }
                }
                Logger.d("=== successData: " + s);
            }

            @Override
            public void onCancel(String s) {
                dismissLoading();
                Logger.d("=== cancelData: " + s);
            }

            @Override
            public void onFailed(String s) {
                dismissLoading();
                // A failure with no parsable message shows an empty toast.
                MposResult result = new Gson().fromJson(s, MposResult.class);
                showToast(result == null || result.getMsg() == null ? "" : result.getMsg());
                Logger.d("=== failedData: " + s);
            }
        };

        // The trade callback only dismisses loading and logs; status changes reach this screen
        // through polling instead.
        BillPaymentCallback tradePayResult = new BillPaymentCallback() {
            @Override
            public void onSuccess(String s) {
                dismissLoading();
                Logger.d("=== trade successData: " + s);
            }

            @Override
            public void onCancel(String s) {
                dismissLoading();
                Logger.d("=== trade cancelData: " + s);
            }

            @Override
            public void onFailed(String s) {
                dismissLoading();
                Logger.d("=== trade failedData: " + s);
            }
        };

        BillPayment.startScanCSBWithAuthCode(this, bl, cashPayResult, tradePayResult);
    }

    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btSave) {
            // Saving is refused once the code has expired.
            if (expired) {
                showToast("二维码已过期");
                return;
            }
            // The bitmap is built on a background thread, so a tap before it is ready saves
            // nothing.
            if (qrCodeBitmap != null) {
                ImageUtil.INSTANCE.saveImage(qrCodeBitmap, this);
            }
        } else if (id == R.id.tvRefreshCode) {
            if (productType == AppConfig.PRODUCT_TYPE_PRE_ORDER) {
                requestPreOrder();
            } else if (productType == AppConfig.PRODUCT_TYPE_QR_CODE) {
                requestQrCode();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_union_pay_qrcode_show);
        initTitleBar(true, "云闪付收款码");
        setStatusBarVisible(false);
        // Read before initView so onClick sees the stored type; the fallback is 0.
        productType = SpUtil.getInt("USER_PRODUCT_TYPE", 0);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown, any running query and every queued poll, so no query fires after
        // the activity is gone.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
        }
        if (queryDisposable != null) {
            queryDisposable.dispose();
        }
        handler.removeMessages(queryWhat);
    }

    public final void createQrCodeImage(String qrCodeTxt) {
        // Encoding runs off the main thread, and the bitmap is then shown on the UI thread;
        // qrCodeBitmap is written from the background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                qrCodeBitmap = QrCodeUtil.createQrCode(qrCodeTxt);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageView ivQrcode = (ImageView) findViewCached(R.id.ivQrcode);
                        if (ivQrcode != null) {
                            ivQrcode.setImageBitmap(qrCodeBitmap);
                        }
                    }
                });
            }
        }).start();
    }

    // Looks a view up once by id and keeps it, null results included.
    public View findViewCached(int id) {
        // The map is created on first use because views are requested before any other setup
        // touches it.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A stored null reads the same as a missing key, so an id that is not found is searched
        // again on every call.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
