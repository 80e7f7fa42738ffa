/*
 * Shows the outcome of a VIP payment order that arrives as the "result" intent extra, and offers
 * two ways off the screen. onCreate calls handleOrderStatus, which stores the order, picks a
 * result layout by order status and then sets this activity as the click listener of both buttons.
 * The back button's text, chosen by the result layout, later decides which event onClick posts, so
 * that label is state shared between setup and click handling. Every view is looked up through
 * getCachedView.
 */
package com.galbevo.kuaiqianbiz.ui.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.core.BaseActivity;
import base.util.DateUtil;
import app.util.holder.ObjectHolder;
import app.merchant.info.MerchantInfoManager;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.kuaiqianbiz.R;
import com.galbevo.trade.entity.OrderQueryResult;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public final class VipPayResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in handleOrderStatus from the intent extra; stays null when the extra is absent.
     */
    public OrderQueryResult orderResult;
    /**
     * Created lazily by getCachedView and maps a view id to its found view.
     */
    public HashMap viewCache;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvBackHome) {
            HcTextView hcTextView = (HcTextView) getCachedView(R.id.tvBackHome);
            // The success and processing layouts set this label, and so does the failure layout
            // for an unknown trade type; the two retry labels from showFailResult post data 1
            // instead of 0, so renaming any label changes which event is sent.
            if ("返回首页，去交易".equals(hcTextView.getText())) {
                ObjectHolder event = new ObjectHolder(1);
                event.setData(0);
                EventBus.getDefault().post(event);
            } else {
                ObjectHolder event = new ObjectHolder(1);
                event.setData(1);
                EventBus.getDefault().post(event);
            }
            // The activity closes after either event is posted, whichever label was shown.
            finish();
        } else if (id == R.id.tvCheckOrderDetail) {
            Postcard postcard = ARouter.getInstance().build("/trade/tradeDetail");
            OrderQueryResult orderQueryResult = this.orderResult;
            String payOrderTime = null;
            // With no order the ternary yields a null Long, and String.valueOf(Object) turns it
            // into the text "null"; an id of 42 is sent as "42".
            postcard.withString("id", String.valueOf(orderQueryResult != null ? Long.valueOf(orderQueryResult.getId()) : null));
            if (orderQueryResult != null) {
                payOrderTime = orderQueryResult.getPayOrderTime();
            }
            // Converts the pay time from the fourteen-digit yyyyMMddHHmmss form down to year and
            // month only.
            postcard.withString("time", DateUtil.formatDate(payOrderTime, "yyyyMMddHHmmss", "yyyyMM"));
            postcard.navigation();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492915);
        initTitle(true, null);
        setStatusBarColor(2131099756, true);
        handleOrderStatus();
    }

    public final void handleOrderStatus() {
        Integer orderStatus = null;
        OrderQueryResult orderQueryResult = (OrderQueryResult) getIntent().getSerializableExtra("result");
        this.orderResult = orderQueryResult;
        if (orderQueryResult != null) {
            orderStatus = orderQueryResult.getOrderStatus();
        }
        // Status 100 is success, 200 failure and 300 processing; any other status, or a missing
        // order, leaves the inflated layout untouched, but the buttons below are still wired.
        if (orderStatus != null && orderStatus.intValue() == 100) {
            showSuccessResult(this.orderResult != null ? Integer.valueOf(this.orderResult.getVipTradeType()) : null);
        } else if (orderStatus != null && orderStatus.intValue() == 200) {
            // A missing pay message becomes an empty string before it is used as the result text.
            String payMsg = this.orderResult != null ? this.orderResult.getPayMsg() : null;
            if (payMsg == null) {
                payMsg = "";
            }
            showFailResult(payMsg, this.orderResult != null ? Integer.valueOf(this.orderResult.getVipTradeType()) : null);
        } else if (orderStatus != null && orderStatus.intValue() == 300) {
            showProcessingResult();
        }
        ((HcTextView) getCachedView(R.id.tvBackHome)).setOnClickListener(this);
        ((TextView) getCachedView(R.id.tvCheckOrderDetail)).setOnClickListener(this);
    }

    public final void showProcessingResult() {
        ((ImageView) getCachedView(R.id.ivPic)).setImageResource(2131231220);
        ((TextView) getCachedView(R.id.tvOpenResult)).setText("交易中");
        ((HcTextView) getCachedView(R.id.tvBackHome)).setText("返回首页，去交易");
    }

    public final void showSuccessResult(Integer vipTradeType) {
        ((ImageView) getCachedView(R.id.ivPic)).setImageResource(2131231263);
        // Trade type 100 shows the opening text and 200 the renewal text; any other type keeps the
        // layout's own text.
        if (vipTradeType != null && vipTradeType.intValue() == 100) {
            ((TextView) getCachedView(R.id.tvOpenResult)).setText("SVIP开通成功");
        } else if (vipTradeType != null && vipTradeType.intValue() == 200) {
            ((TextView) getCachedView(R.id.tvOpenResult)).setText("SVIP续费成功");
        }
        // Only the success path refreshes merchant info and posts an ObjectHolder(20) event.
        MerchantInfoManager.Companion.getLazyInstance().requestMerchantInfo();
        EventBus.getDefault().post(new ObjectHolder(20));
        ((HcTextView) getCachedView(R.id.tvBackHome)).setText("返回首页，去交易");
    }

    public final void showFailResult(String reason, Integer vipTradeType) {
        ((ImageView) getCachedView(R.id.ivPic)).setImageResource(2131231219);
        ((TextView) getCachedView(R.id.tvOpenResult)).setText(reason);
        // Failure offers a retry label that matches the trade type, so onClick posts data 1 for
        // these two types.
        if (vipTradeType != null && vipTradeType.intValue() == 100) {
            ((HcTextView) getCachedView(R.id.tvBackHome)).setText("重新开通");
        } else if (vipTradeType != null && vipTradeType.intValue() == 200) {
            ((HcTextView) getCachedView(R.id.tvBackHome)).setText("重新续费");
        } else {
            ((HcTextView) getCachedView(R.id.tvBackHome)).setText("返回首页，去交易");
        }
    }

    /**
     * Caches each findViewById result by id; a null result is stored but reads back as null, so
     * that id is searched again on the next call.
     */
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
