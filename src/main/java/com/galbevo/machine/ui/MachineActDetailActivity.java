/*
 * Shows the reward details of one device, fetched by the posId in the intent. onCreate goes
 * through loadData to loadRewardInfo, which sends the request, and a successful reply is passed to
 * bindRewardInfo to fill the screen. Tapping the accumulated-prize row routes to the trade reward
 * page.
 */
package com.galbevo.machine.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.net.ApiCallback;
import base.net.RequestHelper;
import base.core.BaseActivity;
import base.util.AmountUtil;
import base.util.DateUtil;
import app.resource.RequestExtensionsKt;
import app.network.ApiClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbase.widget.HcTextView;
import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.machine.R;
import com.galbevo.machine.entity.RewardInfo;

import io.reactivex.Observable;

import java.util.HashMap;

public final class MachineActDetailActivity extends BaseActivity {
    public HashMap viewCache;

    public final void onClick(View v) {
        // Only llAccumulatedPrize reacts; the route is built without extras.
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

    /**
     * Currently just forwards to loadRewardInfo.
     */
    public final void loadData() {
        loadRewardInfo();
    }

    public final void loadRewardInfo() {
        // The device the list opened this for; none when opened by its route.
        HashMap<String, Object> params = new HashMap<>();
        params.put("posId", getIntent().getStringExtra("posId"));
        showLoading();
        // The map is sent as a raw body; a missing posId is still put in as a null value under its
        // key.
        Observable observable = ApiClient.getMachineApi().getRewardInfo(RequestHelper.mapToRawBody(params));
        RequestExtensionsKt.requestWithLifecycle(observable, this, new ApiCallback<ResponseInfo<RewardInfo>>(this) {
            @Override
            public void onNext(ResponseInfo<RewardInfo> t) {
                if (t.isSuccessResult()) {
                    // On failure nothing is bound, so the layout keeps its default texts.
                    MachineActDetailActivity.this.bindRewardInfo(t.getData());
                }
            }
        });
    }

    /**
     * Fills each field from the reply; amounts go through AmountUtil and the date strings are
     * reformatted from compact digits into dashed forms.
     */
    public final void bindRewardInfo(RewardInfo rewardInfo) {
        ((TextView) getCachedView(R.id.tvDealAmount)).setText(AmountUtil.formatAmount(rewardInfo.getDealAmount()));
        ((TextView) getCachedView(R.id.tvTotalReward)).setText(AmountUtil.formatAmount(rewardInfo.getTotalReward()));
        ((TextView) getCachedView(R.id.tvMerchantNo)).setText(rewardInfo.getMerchantNo());
        ((TextView) getCachedView(R.id.tvDeviceName)).setText(rewardInfo.getDeviceType().getName());
        ((TextView) getCachedView(R.id.tvSn)).setText(rewardInfo.getSn());
        // The first-activation row is only made visible here and never hidden, so it stays as the
        // layout sets it when the time is empty.
        if (!TextUtils.isEmpty(rewardInfo.getFirstActiveTime())) {
            getCachedView(R.id.rlFirstActTime).setVisibility(View.VISIBLE);
            ((TextView) getCachedView(R.id.tvFirstActTime)).setText(DateUtil.formatDate(rewardInfo.getFirstActiveTime(), "yyyyMMdd", "yyyy-MM-dd"));
        }
        ((TextView) getCachedView(R.id.tvServiceAmount)).setText(AmountUtil.formatServiceFee(rewardInfo.getService()));
        ((TextView) getCachedView(R.id.tvActiveTime)).setText(DateUtil.formatDate(String.valueOf(rewardInfo.getActiveTime()), "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
        // True for a null remark as well as an empty one; both hide the reward row.
        boolean remarkEmpty = true;
        CharSequence rewardRemark = rewardInfo.getRewardRemark();
        if (rewardRemark != null && rewardRemark.length() != 0) {
            remarkEmpty = false;
        }
        if (remarkEmpty) {
            getCachedView(R.id.llReward).setVisibility(View.GONE);
        } else {
            getCachedView(R.id.llReward).setVisibility(View.VISIBLE);
            ((TextView) getCachedView(R.id.tvRewardRemark)).setText(rewardInfo.getRewardRemark());
        }
        // Active devices get green styling and a visible activation-time row, then return early so
        // the inactive styling below is skipped.
        if (rewardInfo.isActive()) {
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).setText("已激活");
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).setTextColor(Color.parseColor("#30CB61"));
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).setStrokeColor(Color.parseColor("#30CB61"));
            ((HcTextView) getCachedView(R.id.tvActiveStatus)).refreshStyle();
            getCachedView(R.id.rlActTime).setVisibility(View.VISIBLE);
            return;
        }
        ((HcTextView) getCachedView(R.id.tvActiveStatus)).setText("未激活");
        HcTextView hcTextView3 = (HcTextView) getCachedView(R.id.tvActiveStatus);
        Resources resources = getResources();
        // The same colour resource is used for the stroke and the text of the inactive badge.
        int textColorTwo = R.color.common_text_color_two;
        hcTextView3.setStrokeColor(resources.getColor(textColorTwo));
        ((HcTextView) getCachedView(R.id.tvActiveStatus)).setTextColor(getResources().getColor(textColorTwo));
        ((HcTextView) getCachedView(R.id.tvActiveStatus)).refreshStyle();
        // Inactive devices hide the activation-time row, although tvActiveTime was filled above.
        getCachedView(R.id.rlActTime).setVisibility(View.GONE);
    }

    /**
     * Lazy id-to-view cache; a null lookup is not remembered and is repeated on the next call.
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
