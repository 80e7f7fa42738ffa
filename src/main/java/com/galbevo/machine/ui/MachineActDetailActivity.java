package com.galbevo.machine.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import base.util.AmountUtil;
import base.util.DateUtil;
import app.resource.RequestExtensionsKt;
import app.network.ApiClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.widget.HcLinearLayout;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.RewardInfo;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * Shows reward and activation details for a device.
 */
public final class MachineActDetailActivity extends BaseActivity {
    public HashMap viewCache;

    public final void onClick(View v) {
        if (v.getId() == R.id.llAccumulatedPrize) {
            ARouter.getInstance().build("/trade/reward").navigation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_activity_machine_act_detail);
        setStatusBarColor(R.color.common_bg_white, true);
        initTitle(true, "机具活动");
        loadData();
    }

    public final void loadData() {
        loadRewardInfo();
    }

    public final void loadRewardInfo() {
        // The device the list opened this for; none when opened by its route.
        HashMap<String, Object> params = new HashMap<>();
        params.put("posId", getIntent().getStringExtra("posId"));
        showLoading();
        Observable observable = ApiClient.getMachineApi().getRewardInfo(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<RewardInfo>>(this) {
            @Override
            public void onNext(ResponseInfo<RewardInfo> t) {
                if (t.isSuccessResult()) {
                    MachineActDetailActivity.this.bindRewardInfo(t.getData());
                }
            }
        });
    }

    public final void bindRewardInfo(RewardInfo rewardInfo) {
        TextView textView = (TextView) getCachedView(R.id.tvDealAmount);
        textView.setText(AmountUtil.formatAmount(rewardInfo.getDealAmount()));
        TextView textView2 = (TextView) getCachedView(R.id.tvTotalReward);
        textView2.setText(AmountUtil.formatAmount(rewardInfo.getTotalReward()));
        TextView textView3 = (TextView) getCachedView(R.id.tvMerchantNo);
        textView3.setText(rewardInfo.getMerchantNo());
        TextView textView4 = (TextView) getCachedView(R.id.tvDeviceName);
        // A null device type throws here, leaving the fields below unset.
        textView4.setText(rewardInfo.getDeviceType().getName());
        TextView textView5 = (TextView) getCachedView(R.id.tvSn);
        textView5.setText(rewardInfo.getSn());
        // The first-activation row is only ever made visible here, and only when the time is
        // non-empty. The value is reformatted from yyyyMMdd to yyyy-MM-dd by inserting dashes
        // between year, month and day.
        if (!TextUtils.isEmpty(rewardInfo.getFirstActiveTime())) {
            RelativeLayout relativeLayout = (RelativeLayout) getCachedView(R.id.rlFirstActTime);
            relativeLayout.setVisibility(View.VISIBLE);
            TextView textView6 = (TextView) getCachedView(R.id.tvFirstActTime);
            textView6.setText(DateUtil.formatDate(rewardInfo.getFirstActiveTime(), "yyyyMMdd", "yyyy-MM-dd"));
        }
        TextView textView7 = (TextView) getCachedView(R.id.tvServiceAmount);
        textView7.setText(AmountUtil.formatServiceFee(rewardInfo.getService()));
        TextView textView8 = (TextView) getCachedView(R.id.tvActiveTime);
        // Active time is converted to a string, then reformatted from yyyyMMddHHmmss to yyyy-MM-dd
        // HH:mm:ss.
        textView8.setText(DateUtil.formatDate(String.valueOf(rewardInfo.getActiveTime()), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        // A null or empty remark hides the whole reward block.
        boolean remarkEmpty = true;
        CharSequence rewardRemark = rewardInfo.getRewardRemark();
        if (rewardRemark != null && rewardRemark.length() != 0) {
            remarkEmpty = false;
        }
        if (remarkEmpty) {
            LinearLayout hcLinearLayout = (HcLinearLayout) getCachedView(R.id.llReward);
            hcLinearLayout.setVisibility(View.GONE);
        } else {
            LinearLayout hcLinearLayout2 = (HcLinearLayout) getCachedView(R.id.llReward);
            hcLinearLayout2.setVisibility(View.VISIBLE);
            TextView textView9 = (TextView) getCachedView(R.id.tvRewardRemark);
            textView9.setText(rewardInfo.getRewardRemark());
        }
        // Active: green badge and activation-time row shown. The return skips the inactive styling
        // below.
        if (rewardInfo.isActive()) {
            HcTextView hcTextView = (HcTextView) getCachedView(R.id.tvActiveStatus);
            hcTextView.setText("已激活");
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).setTextColor(Color.parseColor("#30CB61"));
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).setStrokeColor(Color.parseColor("#30CB61"));
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).refreshStyle();
            RelativeLayout relativeLayout2 = (RelativeLayout) getCachedView(R.id.rlActTime);
            relativeLayout2.setVisibility(View.VISIBLE);
            return;
        }
        // Inactive: badge in the secondary text color and activation-time row hidden.
        HcTextView hcTextView2 = (HcTextView) getCachedView(R.id.tvActiveStatus);
        hcTextView2.setText("未激活");
        HcTextView hcTextView3 = (HcTextView) getCachedView(R.id.tvActiveStatus);
        Resources resources = getResources();
        int textColorTwo = R.color.common_text_color_two;
        hcTextView3.setStrokeColor(resources.getColor(textColorTwo));
        ((HcTextView) getCachedView(R.id.tvActiveStatus)).setTextColor(getResources().getColor(textColorTwo));
        ((HcTextView) getCachedView(R.id.tvActiveStatus)).refreshStyle();
        RelativeLayout relativeLayout3 = (RelativeLayout) getCachedView(R.id.rlActTime);
        relativeLayout3.setVisibility(View.GONE);
    }

    /**
     * Lazy view lookup cache. Missing ids are stored as null and retried on each call.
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
