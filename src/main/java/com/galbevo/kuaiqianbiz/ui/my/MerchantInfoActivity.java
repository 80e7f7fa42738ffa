/*
 * Shows the merchant's name, number, real name, phone and status. The values come from the
 * LiveData of the injected merchant cache and are rendered each time it emits a non-null value.
 */
package com.galbevo.kuaiqianbiz.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.kuaiqianbiz.R;

import app.merchant.info.MerchantInfoManager;
import app.ui.injection.InjectActivity;
import app.ui.setting.SettingActivityComponent;

/**
 * The merchant's information (/app/merchantInfo), from the injected merchant cache.
 */
public class MerchantInfoActivity extends InjectActivity {

    /**
     * The component must be a SettingActivityComponent, or the cast throws ClassCastException; it
     * is what supplies appCache.
     */
    @Override
    protected void injectMembers(Object component) {
        ((SettingActivityComponent) component).injectMerchantInfoMembers(this);
    }

    public MerchantInfoManager appCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_info);
        initTitle(true, "商户信息");
        // A null emission is skipped, so the fields keep whatever they last showed.
        appCache.getMerchantInfo().observe(this, merchantInfo -> {
            if (merchantInfo != null) {
                showMerchantInfo(merchantInfo);
            }
        });
    }

    /**
     * A missing status sets null text, which a TextView shows as empty.
     */
    private void showMerchantInfo(MerchantInfo info) {
        ((TextView) findViewById(R.id.tvMerchantName)).setText(info.getMerchantName());
        ((TextView) findViewById(R.id.tvMerNo)).setText(info.getCode());
        ((TextView) findViewById(R.id.tvRealName)).setText(info.getRealName());
        ((TextView) findViewById(R.id.tvPhone)).setText(info.getPhone());
        ((TextView) findViewById(R.id.tvStatus)).setText(info.getStatus() == null ? null : info.getStatus().getName());
    }
}
