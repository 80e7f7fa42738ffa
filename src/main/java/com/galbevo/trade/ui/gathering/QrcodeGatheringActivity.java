/*
 * Lets the merchant type an amount in yuan and start a QR payment for it. initViews sizes the
 * status bar spacer, limits the input, fetches the single-payment limits, and observes merchant
 * info and static resources. The fetched limits replace the default bounds, and the merchant info
 * sets the settlement bank label and scanCodeEnabled. The QR button runs submitPayment, which
 * needs scanCodeEnabled and an amount within bounds. createOrder then places the order and opens
 * AlipayQrcodeActivity with the amount in fen and the order detail.
 */
package com.galbevo.trade.ui.gathering;

import kotlin.text.StringsKt;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevo.commonbase.widget.HcView;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.galbevo.trade.R;
import com.galbevo.trade.entity.CtoBOrderDetail;
import com.galbevo.trade.entity.TransLimitResult;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountInputFilter;
import base.util.AmountUtil;
import base.core.AppContext;
import app.merchant.info.MerchantInfoManager;
import app.resource.AppStaticData;
import app.resource.RequestExtensionsKt;
import app.resource.StaticResourceLoader;
import app.api2.TradeApiProvider;
import app.ui.injection.gathering.InjectQrcodeGatheringActivity;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

import io.reactivex.Observable;


public final class QrcodeGatheringActivity extends InjectQrcodeGatheringActivity {
    public StaticCommonBean staticConfig;

    /**
     * False until merchant info reports a scan code, so payments are refused until that data
     * arrives.
     */
    public boolean scanCodeEnabled;

    public MerchantInfoManager appCache;

    /**
     * 最大金额，默认10万，单位分
     */
    public long maxAmount = 10000000L;

    /**
     * 最小金额，默认10元，单位分
     */
    public long minAmount = 1000L;

    public HashMap viewCache;

    public final void setStaticConfig(StaticCommonBean staticConfig) {
        this.staticConfig = staticConfig;
    }

    public final void setScanCodeEnabled(boolean scanCodeEnabled) {
        this.scanCodeEnabled = scanCodeEnabled;
    }

    public final void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public final void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    /**
     * Checks run in order, merchant status first and then amount, and createOrder runs only if
     * both pass.
     */
    public final void submitPayment() {
        if (!scanCodeEnabled) {
            showToast("您尚未入驻成功，暂不支持交易");
        } else if (validateAmount()) {
            createOrder();
        }
    }

    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btQrcode) {
            submitPayment();

        } else if (id == R.id.rlModifyBank) {
            ARouter.getInstance().build("/auth/modifyCardTip").navigation(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_qrcode_gathering);
        initTitleBar(true, "");
        setStatusBarTextDark(false);
        initViews();
    }

    /**
     * Compares yuan × 100 with the fen bounds, both inclusive. With the defaults, 9.5 gives 950.0
     * < 1000 and fails, 10 passes, and 100000.5 gives 10000050 > 10000000 and fails. An empty
     * field shows a different toast from an out-of-range amount.
     */
    public final boolean validateAmount() {
        EditText etAmount = (EditText) _$_findCachedViewById(R.id.etAmount);
        if (!(etAmount.getText() == null || etAmount.getText().length() == 0)) {
            EditText etAmount2 = (EditText) _$_findCachedViewById(R.id.etAmount);
            if (!(Double.parseDouble(etAmount2.getText().toString()) * (long) 100 < minAmount)) {
                EditText etAmount3 = (EditText) _$_findCachedViewById(R.id.etAmount);
                if (!(Double.parseDouble(etAmount3.getText().toString()) * (long) 100 > maxAmount)) {
                    return true;
                }
            }
            showToast("不在单笔限额内");
            return false;
        }
        showToast("请填写金额");
        return false;
    }

    /**
     * Rounds to the nearest fen because yuan × 100 in double can land just below the integer. For
     * example, 0.29 × 100 is 28.999999999999996, which rounds to 29.
     */
    public final long getAmountFen() {
        EditText etAmount = (EditText) _$_findCachedViewById(R.id.etAmount);
        return Math.round(Double.parseDouble(etAmount.getText().toString()) * (long) 100);
    }

    /**
     * The field is read twice, once for the request and once for the intent, so its text must stay
     * the same until the response arrives. It is cleared only after a successful order.
     */
    public final void createOrder() {
        showLoading();
        HashMap<String, Object> params = new HashMap();
        params.put("amount", (Object) getAmountFen());
        params.put("payType", 100);
        Observable<ResponseInfo<CtoBOrderDetail>> observable = TradeApiProvider.getTradeApi().placeCToBOrder(RequestHelper.mapToRawBody(params));
        final QrcodeGatheringActivity mActivity = this;
        RequestExtensionsKt.requestWithLifecycle(observable, mActivity, new ApiCallback<ResponseInfo<CtoBOrderDetail>>(this) {
            @Override
            public void onNext(ResponseInfo<CtoBOrderDetail> t) {
                if (t.isSuccessResult()) {
                    Intent intent = new Intent(QrcodeGatheringActivity.this, AlipayQrcodeActivity.class);
                    intent.putExtra("amount", getAmountFen());
                    intent.putExtra("orderDetail", t.getData());
                    startActivity(intent);
                    ((EditText) _$_findCachedViewById(R.id.etAmount)).setText("");
                }
            }
        });
    }

    public final long getMaxAmount() {
        return this.maxAmount;
    }

    public final long getMinAmount() {
        return this.minAmount;
    }

    /**
     * Asks for the limits of payChannel 400. On success the server values replace the bounds and
     * are shown as a yuan range. On failure the defaults stay.
     */
    public final void loadTransLimit() {
        showLoading();
        HashMap<String, Object> params = new HashMap();
        params.put("payChannel", 400);
        Observable<ResponseInfo<TransLimitResult>> observable = TradeApiProvider.getTradeApi().getPaymentLimit(RequestHelper.mapToRawBody(params));
        final QrcodeGatheringActivity mActivity = this;
        RequestExtensionsKt.requestWithLifecycle(observable, mActivity, new ApiCallback<ResponseInfo<TransLimitResult>>(this) {
            @Override
            public void onNext(ResponseInfo<TransLimitResult> t) {
                if (t.isSuccessResult()) {
                    setMaxAmount(t.getData().getSinglePayTransLimitAmount());
                    setMinAmount(t.getData().getSinglePayTransLimitMinAmount());
                    TextView tvPaymentLimit = (TextView) _$_findCachedViewById(R.id.tvPaymentLimit);
                    tvPaymentLimit.setText("单笔限额" + AmountUtil.toYuanText(getMinAmount()) + " - " + AmountUtil.toYuanText(getMaxAmount()) + " ");
                }
            }
        });
    }

    public final void initViews() {
        int statusBarHeight = AppContext.getStatusBarHeight();
        HcView vStatusBar = (HcView) _$_findCachedViewById(R.id.vStatusBar);
        ViewGroup.LayoutParams layoutParams = vStatusBar.getLayoutParams();
        // Sets the spacer's height in place to the status bar height so that the content starts
        // below it.
        layoutParams.height = statusBarHeight;

        EditText etAmount = (EditText) _$_findCachedViewById(R.id.etAmount);
        // Input is capped at 8 characters, counting the decimal point, on top of
        // AmountInputFilter.
        etAmount.setFilters(new InputFilter[]{new AmountInputFilter(), new InputFilter.LengthFilter(8)});

        loadTransLimit();
        MerchantInfoManager merchantInfoManager = appCache;
        merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo merchantInfo) {
                if (merchantInfo != null) {
                    ((TextView) _$_findCachedViewById(R.id.tvSettleBankInfo)).setText(merchantInfo.getSettleBankName() + StringsKt.substringAfterLast(merchantInfo.getSettleCardNo(), "*", ""));
                    scanCodeEnabled = merchantInfo.isHaveScanCode();
                }

            }
        });

        StaticResourceLoader.loadStaticResources(new StaticResourceLoader.ResourcesCallback() {
            @Override
            public final void onResourcesLoaded(AppStaticData data) {
                // When resources arrive, staticConfig is replaced and the trade-time label is
                // updated. A null config or value shows empty text.
                staticConfig = data.getB2cTradeTime();
                StaticCommonBean loadedConfig = staticConfig;
                ((TextView) _$_findCachedViewById(R.id.b2cTime)).setText((loadedConfig != null && loadedConfig.getResValue() != null ? loadedConfig.getResValue() : ""));
            }
        });

        // Also sets the label from staticConfig as it stands now. It stays empty until the
        // callback supplies a value, whichever of the two runs first.
        TextView b2cTime = (TextView) _$_findCachedViewById(R.id.b2cTime);
        StaticCommonBean staticCommonBean = staticConfig;
        b2cTime.setText((staticCommonBean != null && staticCommonBean.getResValue() != null ? staticCommonBean.getResValue() : ""));
    }

    /**
     * Each id is looked up once and kept in viewCache. Null results are looked up again on the
     * next call.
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
