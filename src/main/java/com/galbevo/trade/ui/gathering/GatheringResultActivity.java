/*
 * Shows the outcome of one payment passed in the result extra. bindOrderResult picks the icon and
 * status text from orderStatus, then fills in the amount and pay type. Back and the home link both
 * go to the main route. The order-detail link opens the trade detail route and closes this screen.
 */
package com.galbevo.trade.ui.gathering;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevo.trade.R;
import com.galbevo.trade.entity.OrderQueryResult;

import base.core.BaseActivity;
import base.util.AmountUtil;
import base.util.DateUtil;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;

public final class GatheringResultActivity extends BaseActivity {
    public OrderQueryResult orderResult;

    public HashMap viewCache;

    /**
     * Does not call super, so back navigates to the main route instead of just closing this
     * screen.
     */
    @Override
    public void onBackPressed() {
        ARouter.getInstance().build("/app/main").navigation();
    }

    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBackHome) {
            ARouter.getInstance().build("/app/main").navigation();

        } else if (id == R.id.tvOrderDetail) {
            Postcard postcard = ARouter.getInstance().build("/trade/tradeDetail");
            // The detail route gets the order id as text and the order month, converted from
            // yyyyMMddHHmmss to yyyyMM.
            postcard.withString("id", String.valueOf(orderResult != null ? Long.valueOf(orderResult.getId()) : null));
            postcard.withString("time", DateUtil.convertDateFormat(orderResult != null ? orderResult.getPayOrderTime() : null, "yyyyMMddHHmmss", "yyyyMM"));
            postcard.navigation();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_activity_gathering_result);
        initTitleBar(true, null);
        setStatusBarColor(R.color.common_bg_white, true);

        bindOrderResult();
    }

    public final void bindOrderResult() {
        orderResult = (OrderQueryResult) getIntent().getSerializableExtra("result");

        Integer orderStatus = orderResult != null ? orderResult.getOrderStatus() : null;
        // 100 shows success, 200 shows failure with payMsg, and 300 shows in progress. Any other
        // status, or a missing result, leaves the layout's own icon and text.
        if ((orderStatus != null && orderStatus == 100)) {
            showSuccess();

        } else if ((orderStatus != null && orderStatus == 200)) {
            // A missing message is passed as empty, so showFailure prints the bare failure text.
            showFailure(orderResult != null && orderResult.getPayMsg() != null ? orderResult.getPayMsg() : "");

        } else if ((orderStatus != null && orderStatus == 300)) {
            showProcessing();

        }

        ((TextView) _$_findCachedViewById(R.id.tvAmount)).setText(AmountUtil.formatAmount(orderResult != null ? orderResult.getAmount() : 0L));
        ((TextView) _$_findCachedViewById(R.id.tvPayType)).setText(orderResult != null ? orderResult.getPayTypeMsg() : null);
    }

    /**
     * Appends the reason after a colon only when it is non-empty. A null or empty reason gives the
     * plain failure text.
     */
    public final void showFailure(String reason) {
        ((ImageView) _$_findCachedViewById(R.id.ivSymbol)).setImageResource(R.drawable.trade_ic_trade_fail);
        ((TextView) _$_findCachedViewById(R.id.tvStatus)).setText(reason == null || reason.isEmpty() ? "交易失败" : "交易失败：" + reason);
    }

    public final void showSuccess() {
        ((ImageView) _$_findCachedViewById(R.id.ivSymbol)).setImageResource(R.drawable.trade_ic_trade_success);
        ((TextView) _$_findCachedViewById(R.id.tvStatus)).setText("交易成功");
    }

    public final void showProcessing() {
        ((ImageView) _$_findCachedViewById(R.id.ivSymbol)).setImageResource(R.drawable.trade_ic_trade_ing);
        ((TextView) _$_findCachedViewById(R.id.tvStatus)).setText("交易中");
    }

    /**
     * Found views are kept in viewCache by id. Missing ones are looked up again on each call.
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
