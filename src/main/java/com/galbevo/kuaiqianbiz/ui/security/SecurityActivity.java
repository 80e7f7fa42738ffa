/*
 * Shows the current login phone and opens the phone change screen. The phone is read from the
 * lazily obtained merchant cache rather than an injected one, so it updates again when that screen
 * reloads the cache.
 */
package com.galbevo.kuaiqianbiz.ui.security;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

import app.merchant.info.MerchantInfoManager;
import base.core.BaseActivity;

/**
 * Account security: the login phone, and the way to change it.
 */
public class SecurityActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        initTitle(true, "账户安全");
        findViewById(R.id.rlModifyPhone).setOnClickListener(v -> startActivity(new Intent(this, ModifyPhoneActivity.class)));
        // The observer is bound to this activity's lifecycle, and null emissions leave the old
        // text.
        MerchantInfoManager.getLazyInstance().getMerchantInfo().observe(this, merchantInfo -> {
            if (merchantInfo != null) {
                ((TextView) findViewById(R.id.tvPhone)).setText(merchantInfo.getPhone());
            }
        });
    }
}
