/*
 * Takes an amount from the merchant, checks it against per-transaction limits fetched from the
 * server, and starts a UnionPay scan-to-pay collection by one of two routes, chosen by the stored
 * product type. The smart POS route creates a pre-order and hands its trade number to the payment
 * SDK, which returns the code. The dimension-code route gets the code from the server directly.
 * Either code is shown on a separate screen or, when the merchant's forward flag is set and the
 * UnionPay app is present, opened in that app. Its return starts a chain of order status queries
 * through pollHandler, sharing pollElapsed and preOrderDetail, that ends on the gathering result
 * screen or by closing the loading state.
 */
package com.galbevo.trade.ui.mpos;

import com.orhanobut.logger.Logger;
import kotlin.text.StringsKt;
import androidx.lifecycle.Observer;
import com.tbruyelle.rxpermissions2.RxPermissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import base.AppConfig;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountInputFilter;
import base.util.AmountUtil;
import base.core.AppContext;
import base.util.DateUtil;
import base.util.SpUtil;
import base.util.ToastUtil;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import app.api2.TradeApiProvider;
import app.payment.PaymentLauncher;
import app.ui.injection.mpos.InjectUnionPayQrcodeActivity;
import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.google.gson.Gson;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbase.widget.HcView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.sdkmpos.entity.MposResult;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;
import com.galbevo.trade.entity.PreOrderDetail;
import com.galbevo.trade.entity.TransLimitResult;
import com.galbevo.trade.entity.UnionPayQrCodeResult;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;



import java.util.HashMap;

import io.reactivex.Observable;


public final class UnionPayQrcodeActivity extends InjectUnionPayQrcodeActivity {
    /**
     * Map from view id to view, created on first lookup by _$_findCachedViewById.
     */
    public HashMap _$_findViewCache;
    /**
     * Order from the last successful pre-order or scan-pay call; null until one succeeds. Read by
     * queryOrderStatus and passed to the code screen.
     */
    public PreOrderDetail preOrderDetail;
    /**
     * Set from merchant info. When true the button reads as a confirm label and codes open in the
     * UnionPay app if it is installed.
     */
    public boolean scanForwardFlag;
    /**
     * Limits are in fen, hundredths of a yuan: the defaults allow 10.00 to 1000.00 yuan until
     * loadTransLimit replaces them.
     */
    public long minAmount = 1000;
    public long maxAmount = 100000;
    /**
     * Serves only as the message code that pollHandler reacts to; the round limit is the literal
     * 10000 compared with pollElapsed.
     */
    public final int maxPollTime = 10000;
    public final Handler pollHandler;
    /**
     * Counts polling rounds in steps of 1000 from its initial 1000; each finished query adds 1000
     * and the chain stops on reaching 10000, so one chain from this start makes at most nine
     * queries.
     */
    public int pollElapsed = 1000;
    /**
     * Must be assigned before onCreate reaches initView, which dereferences it.
     */
    public MerchantInfoManager mAppCache;

    /**
     * Checks for empty text first so getAmountFen never parses an empty string, which would throw.
     * With the default limits, "5" gives 500 fen, below 1000, so the limit message shows and false
     * returns; "12.5" gives 1250 and passes. Both bounds are inclusive.
     */
    public final boolean checkAmountValid() {
        EditText editText = (EditText) _$_findCachedViewById(R.id.etAmount);
        CharSequence text = editText.getText();
        if (text == null || text.length() == 0) {
            showMsg("请填写金额");
            return false;
        }
        long amount = getAmountFen();
        if (amount >= minAmount && amount <= this.maxAmount) {
            return true;
        }
        showMsg("不在单笔限额内");
        return false;
    }

    /**
     * Any failure of the package lookup, including the not-found exception the package manager
     * throws for an absent package, counts as not installed.
     */
    public final boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Scales yuan to fen and rounds, which absorbs double error: 0.29 times 100 is
     * 28.999999999999996, and rounding gives 29. Throws NumberFormatException on empty text, so
     * callers run only after checkAmountValid has passed.
     */
    public final long getAmountFen() {
        EditText editText = (EditText) _$_findCachedViewById(R.id.etAmount);
        return Math.round(Double.parseDouble(editText.getText().toString()) * 100);
    }

    public final PreOrderDetail getPreOrderDetail() {
        return this.preOrderDetail;
    }

    public final void setPreOrderDetail(PreOrderDetail preOrderDetail) {
        this.preOrderDetail = preOrderDetail;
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

    public final boolean isScanForwardFlag() {
        return this.scanForwardFlag;
    }

    public final void setScanForwardFlag(boolean scanForwardFlag) {
        this.scanForwardFlag = scanForwardFlag;
    }

    /**
     * Sizes the status bar spacer, restricts the amount field to AmountInputFilter and eight
     * characters, subscribes to merchant info for this activity's lifecycle, then requests the
     * limits.
     */
    public final void initView() {
        int statusBarHeight = AppContext.getStatusBarHeight();
        ((HcView) _$_findCachedViewById(R.id.vStatusBar)).getLayoutParams().height = statusBarHeight;
        EditText editText = (EditText) _$_findCachedViewById(R.id.etAmount);
        editText.setFilters(new InputFilter[]{new AmountInputFilter(), new InputFilter.LengthFilter(8)});
        new RxPermissions(this);
        MerchantInfoManager merchantInfoManager = this.mAppCache;
        merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                // Null emissions are ignored, so the flag and labels keep their earlier values
                // until real merchant info arrives.
                if (info != null) {
                    UnionPayQrcodeActivity.this.setScanForwardFlag(info.getZfScanForwardFlashFlag());
                    if (UnionPayQrcodeActivity.this.isScanForwardFlag()) {
                        TextView swipeCard = (HcTextView) UnionPayQrcodeActivity.this._$_findCachedViewById(R.id.tvSwipeCard);
                        swipeCard.setText("确认");
                    }
                    ((TextView) UnionPayQrcodeActivity.this._$_findCachedViewById(R.id.tvSettleBankInfo))
                            .setText(info.getSettleBankName() + StringsKt.substringAfterLast(info.getSettleCardNo(), "*", ""));
                }
            }
        });
        loadTransLimit();
    }

    /**
     * Fetches limits for pay channel 500. On success minAmount and maxAmount, which
     * checkAmountValid reads, are replaced; otherwise the defaults stay.
     */
    public final void loadTransLimit() {
        showLoading();
        HashMap hashMap = new HashMap();
        hashMap.put("payChannel", 500);
        Observable observable = TradeApiProvider.getTradeApi().getPaymentLimit(RequestHelper.mapToRawBody(hashMap));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<TransLimitResult>>(this) {
            @Override
            public void onNext(ResponseInfo<TransLimitResult> t) {
                if (t.isSuccessResult()) {
                    // Server values are treated as fen: they are shown through fenToYuan and
                    // compared with getAmountFen.
                    UnionPayQrcodeActivity.this.setMaxAmount(t.getData().getSinglePayTransLimitAmount());
                    UnionPayQrcodeActivity.this.setMinAmount(t.getData().getSinglePayTransLimitMinAmount());
                    ((TextView) UnionPayQrcodeActivity.this._$_findCachedViewById(R.id.tvPaymentLimit))
                            .setText("单笔限额" + AmountUtil.fenToYuan(UnionPayQrcodeActivity.this.getMinAmount()) + " - "
                            + AmountUtil.fenToYuan(UnionPayQrcodeActivity.this.getMaxAmount()) + " ");
                }
            }
        });
    }

    /**
     * Posts the amount in fen with pay type 500 to create a pre-order, keeps the order, and passes
     * its outTradeNo to startBillPayment. The loading shown here stays up through the SDK call and
     * is closed by its callbacks, or below on a failed or erroring response.
     */
    public final void createPreOrderAndPay() {
        HashMap hashMap = new HashMap();
        hashMap.put("amount", Long.valueOf(getAmountFen()));
        hashMap.put("payType", 500);
        showLoading();
        Observable observable = TradeApiProvider.getTradeApi().preOrder(RequestHelper.mapToRawBody(hashMap));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>() {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                if (t.isSuccessResult()) {
                    UnionPayQrcodeActivity.this.setPreOrderDetail(t.getData());
                    // The SDK's merchant session is opened first when it is not yet, as for the card payments.
                    PaymentLauncher.callAfterInit(UnionPayQrcodeActivity.this,
                            () -> UnionPayQrcodeActivity.this.startBillPayment(t.getData().getOutTradeNo()));
                } else {
                    UnionPayQrcodeActivity.this.hideLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                UnionPayQrcodeActivity.this.hideLoading();
                super.onError(e);
            }
        });
    }

    /**
     * Posts amount, stored merchant code and location to scanPay and gets back the order together
     * with its code in one call.
     */
    public final void createDimensionCodeOrder() {
        String latitude;
        String longitude;
        showLoading();
        HashMap hashMap = new HashMap();
        hashMap.put("amount", Long.valueOf(getAmountFen()));
        String merchantCode = SpUtil.getString("MERCHANT_CODE");
        hashMap.put("merchantCode", merchantCode);
        CharSequence savedLatitude = SpUtil.getString("latitude");
        // Fall back to a default location when none has been stored
        if (savedLatitude.length() == 0) {
            latitude = "22.543099";
        } else {
            latitude = SpUtil.getString("latitude");
        }
        hashMap.put("latitude", latitude);
        CharSequence savedLongitude = SpUtil.getString("longitude");
        // Same fallback as latitude: an empty stored longitude is replaced by the default.
        if (savedLongitude.length() == 0) {
            longitude = "114.057868";
        } else {
            longitude = SpUtil.getString("longitude");
        }
        hashMap.put("longitude", longitude);
        hashMap.put("payType", 500);
        Observable observable = TradeApiProvider.getTradeApi().scanPay(RequestHelper.mapToRawBody(hashMap));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<PreOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<PreOrderDetail> t) {
                if (t.isSuccessResult()) {
                    UnionPayQrcodeActivity.this.setPreOrderDetail(t.getData());
                    if (UnionPayQrcodeActivity.this.isScanForwardFlag()) {
                        UnionPayQrcodeActivity activity = UnionPayQrcodeActivity.this;
                        // Open the code directly in the UnionPay wallet app when it is installed
                        if (activity.isAppInstalled(activity, "com.unionpay")) {
                            UnionPayQrcodeActivity.this.openUrl(
                                    t.getData().getDimensionCode().replace("https://", "upwallet://html/"));
                            // Skips the code screen; the status is queried once that app returns
                            // through onActivityResult.
                            return;
                        }
                    }
                    Intent intent = new Intent(UnionPayQrcodeActivity.this, UnionPayQrcodeShowActivity.class);
                    // The amount is read here, before the field is cleared below; clearing first
                    // would make getAmountFen parse empty text and throw.
                    intent.putExtra("amount", UnionPayQrcodeActivity.this.getAmountFen());
                    intent.putExtra("preOrderDetail", UnionPayQrcodeActivity.this.getPreOrderDetail());
                    intent.putExtra("authCode", t.getData().getDimensionCode());
                    UnionPayQrcodeActivity.this.startActivity(intent);
                    ((EditText) UnionPayQrcodeActivity.this._$_findCachedViewById(R.id.etAmount)).setText("");
                }
            }
        });
    }

    /**
     * Request code 109 ties the return to onActivityResult, which starts status polling. If no app
     * can handle the link the start throws and a failure toast shows instead.
     */
    public final void openUrl(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            startActivityForResult(intent, 109);
        } catch (Exception e) {
            ToastUtil.show("交易失败");
        }
    }

    /**
     * Builds the consume message with the amount as a fen string and pay type CUPCSB, then starts
     * the SDK scan. The first callback gets the code for the customer to scan; the second reports
     * the trade itself and only logs, closes loading and shows failures.
     */
    public final void startBillPayment(String orderId) {
        BLScanCSBConsumeMsg consumeMsg = new BLScanCSBConsumeMsg();
        consumeMsg.orderId = orderId;
        consumeMsg.amt = String.valueOf(getAmountFen());
        consumeMsg.payType = "CUPCSB";
        new BLPaymentRequest().data = consumeMsg;
        BillPayment.startScanCSBWithAuthCode(this, consumeMsg, new BillPaymentCallback() {
            @Override
            public void onCancel(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                Logger.d("=== cancelData: " + data);
            }

            @Override
            public void onFailed(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                // Parses the failure data as JSON into MposResult; a null result or message falls
                // back to an empty text.
                MposResult result = new Gson().fromJson(data, MposResult.class);
                String msg;
                if (result == null || (msg = result.getMsg()) == null) {
                    msg = "";
                }
                UnionPayQrcodeActivity.this.showMsg(msg);
            }

            @Override
            public void onSuccess(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                Logger.d("=== successData: " + data);
                // Handles the returned code like createDimensionCodeOrder handles the server's
                // code: wallet app when flagged and installed, else the code screen.
                UnionPayQrCodeResult result = new Gson().fromJson(data, UnionPayQrCodeResult.class);
                if (UnionPayQrcodeActivity.this.isScanForwardFlag()) {
                    UnionPayQrcodeActivity activity = UnionPayQrcodeActivity.this;
                    if (activity.isAppInstalled(activity, "com.unionpay")) {
                        UnionPayQrcodeActivity.this.openUrl(
                                result.getAuthCode().replace("https://", "upwallet://html/"));
                        return;
                    }
                }
                if (result != null) {
                    Intent intent = new Intent(UnionPayQrcodeActivity.this, UnionPayQrcodeShowActivity.class);
                    intent.putExtra("amount", UnionPayQrcodeActivity.this.getAmountFen());
                    intent.putExtra("preOrderDetail", UnionPayQrcodeActivity.this.getPreOrderDetail());
                    intent.putExtra("authCode", result.getAuthCode());
                    UnionPayQrcodeActivity.this.startActivity(intent);
                    ((EditText) UnionPayQrcodeActivity.this._$_findCachedViewById(R.id.etAmount)).setText("");
                }
            }
        }, new BillPaymentCallback() {
            // Trade outcome callback: success only closes loading and logs; no status query or
            // result screen starts from here.
            @Override
            public void onCancel(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                Logger.d("=== trade cancelData: " + data);
            }

            @Override
            public void onFailed(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                MposResult result = new Gson().fromJson(data, MposResult.class);
                String msg;
                if (result == null || (msg = result.getMsg()) == null) {
                    msg = "";
                }
                UnionPayQrcodeActivity.this.showMsg(msg);
                Logger.d("=== trade failedData: " + data);
            }

            @Override
            public void onSuccess(String data) {
                UnionPayQrcodeActivity.this.hideLoading();
                Logger.d("=== trade successData: " + data);
            }
        });
    }

    /**
     * Queries the order held in preOrderDetail, sending an empty trade number when there is none,
     * plus the order month: payOrderTime in yyyyMMddHHmmss form is reformatted to yyyyMM, its
     * first six digits.
     */
    public final void queryOrderStatus() {
        String outTradeNo;
        HashMap hashMap = new HashMap();
        PreOrderDetail detail = this.preOrderDetail;
        if (detail == null || (outTradeNo = detail.getOutTradeNo()) == null) {
            outTradeNo = "";
        }
        hashMap.put("outTradeNo", outTradeNo);
        PreOrderDetail orderDetail = this.preOrderDetail;
        String tradeDate = DateUtil.changeTimeFormat(orderDetail != null ? orderDetail.getPayOrderTime() : null, "yyyyMMddHHmmss", "yyyyMM");
        hashMap.put("tradeDate", tradeDate);
        Observable observable = TradeApiProvider.getTradeApi().queryOrder(RequestHelper.mapToRawBody(hashMap));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<OrderQueryResult>>() {
            @Override
            public void onNext(ResponseInfo<OrderQueryResult> t) {
                if (t.isSuccessResult()) {
                    // Status 300 means the payment is still pending: poll again until the limit is reached
                    if (t.getData().getOrderStatus() == 300) {
                        // Queues the next query one second later, unless this round moves to the
                        // result screen.
                        UnionPayQrcodeActivity activity = UnionPayQrcodeActivity.this;
                        activity.pollElapsed = activity.pollElapsed + 1000;
                        // The first query raises pollElapsed from 1000 to 2000 and queues another;
                        // the ninth reaches 10000 and opens the result screen with the still
                        // pending order.
                        if (UnionPayQrcodeActivity.this.pollElapsed >= 10000) {
                            UnionPayQrcodeActivity.this.navigateToResult(t.getData());
                        } else {
                            // The message code equals maxPollTime so the handler built in the
                            // constructor recognizes it and calls queryOrderStatus again.
                            UnionPayQrcodeActivity.this.pollHandler
                                    .sendEmptyMessageDelayed(UnionPayQrcodeActivity.this.maxPollTime, 1000L);
                        }
                    } else {
                        // Any status other than 300 is final and goes straight to the result
                        // screen.
                        UnionPayQrcodeActivity.this.navigateToResult(t.getData());
                    }
                } else {
                    // A response without success counts as a failed round, like a network error.
                    UnionPayQrcodeActivity.this.retryFailedQuery();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Runs after the base callback has handled the error, so the retry follows its
                // reporting.
                UnionPayQrcodeActivity.this.retryFailedQuery();
            }
        });
    }

    /** A failed status query counts as a round: it is asked again, or at the limit the loading closes. */
    public final void retryFailedQuery() {
        // Shares pollElapsed with the pending branch, so failed and pending rounds count toward
        // the same 10000 limit. At the limit only loading closes; no result screen opens and the
        // activity stays.
        pollElapsed = pollElapsed + 1000;
        if (pollElapsed >= 10000) {
            hideLoading();
        } else {
            pollHandler.sendEmptyMessageDelayed(maxPollTime, 1000L);
        }
    }

    /**
     * Closes loading, opens the result screen with the query result, and finishes this activity so
     * going back does not return to amount entry.
     */
    public final void navigateToResult(OrderQueryResult orderQueryResult) {
        hideLoading();
        Intent intent = new Intent(this, GatheringResultActivity.class);
        intent.putExtra("result", orderQueryResult);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return from the launched app, whatever its resultCode, may mean a payment, so
        // polling starts.
        if (requestCode == 109) {
            showLoadingWithMsg("交易处理中...");
            queryOrderStatus();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Bank change goes to the card tip route; the button starts the route matching the product
     * type once the amount passes checkAmountValid.
     */
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlModifyBank) {
            ARouter.getInstance().build("/auth/modifyCardTip").navigation(this);
        } else if (id == R.id.tvSwipeCard) {
            // Product type defaults to 0 when none is stored; types other than smart POS and
            // dimension code make the button do nothing.
            int productType = SpUtil.getInt("USER_PRODUCT_TYPE", 0);
            if (productType != AppConfig.PRODUCT_TYPE_SMART_POS) {
                if (productType == AppConfig.PRODUCT_TYPE_DIMENSION_CODE && checkAmountValid()) {
                    createDimensionCodeOrder();
                }
            } else if (checkAmountValid()) {
                createPreOrderAndPay();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before initView, which looks up its views.
        setContentView(R.layout.trade_activity_union_pay);
        initTitle(true, "");
        setStatusBarDarkFont(false);
        initView();
    }

    @Override
    public void onDestroy() {
        // Drops queued poll messages so no status query runs after the activity is gone.
        this.pollHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Looks each view up once and keeps it by id. A null lookup is stored as well, but since the
     * cached value is checked for null it is searched again next time.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public UnionPayQrcodeActivity() {
        // A message with what == maxPollTime triggers another order status query
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                if (message.what == UnionPayQrcodeActivity.this.maxPollTime) {
                    UnionPayQrcodeActivity.this.queryOrderStatus();
                }
                return false;
            }
        });
        this.pollHandler = handler;
    }
}
