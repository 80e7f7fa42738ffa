/*
 * Shows the SVIP end date and whether auto renewal is on. The data comes from the injected
 * merchant cache, whose LiveData calls bindMerchantInfo on each emission while the screen is
 * alive.
 */
package com.galbevo.kuaiqianbiz.ui.vip;

import android.os.Bundle;
import android.widget.TextView;

import app.merchant.info.MerchantInfoManager;
import app.ui.injection.InjectActivity;
import app.svip.ui.SvipActivityComponent;
import base.util.DateUtil;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.kuaiqianbiz.R;

/**
 * SVIP renewal management, opened from the SVIP tab's renewal tip: the merchant's SVIP validity and
 * whether it renews by itself, from the injected merchant info.
 */
public final class RenewManageActivity extends InjectActivity {

    /**
     * The component must be an SvipActivityComponent; it supplies appCache.
     */
    @Override
    protected void injectMembers(Object component) {
        ((SvipActivityComponent) component).injectRenewManageMembers(this);
    }

    public MerchantInfoManager appCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew_manage);
        initTitle(true, "续费管理");
        appCache.getMerchantInfo().observe(this, this::bindMerchantInfo);
    }

    private void bindMerchantInfo(MerchantInfo info) {
        // A null emission is ignored and the fields keep their last text.
        if (info == null) {
            return;
        }
        TextView endDate = findViewById(R.id.tvSvipEndDate);
        TextView autoRenew = findViewById(R.id.tvAutoRenew);
        // The validity period is passed to DateUtil.formatDate as it comes and shown after the
        // fixed prefix.
        endDate.setText("有效期至  " + DateUtil.formatDate(info.getVipValidityPeriod()));
        autoRenew.setText(info.isAutoRenewal() ? "已开通自动续费" : "未开通自动续费");
    }
}
