package com.galbevo.kuaiqianbiz.ui.vip;

import android.os.Bundle;
import android.widget.TextView;

import base.core.BaseActivity;

import com.galbevo.kuaiqianbiz.R;

/**
 * The SVIP fee still to pay in scan mode: the plan ("payProduct") and the amount in yuan
 * ("payMoney") that the SVIP tab passes.
 */
public final class PaySvipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_svip);
        initTitle(true, "SVIP待支付");
        ((TextView) findViewById(R.id.tvPayProduct)).setText(getIntent().getStringExtra("payProduct"));
        ((TextView) findViewById(R.id.tvPayMoney)).setText("¥" + getIntent().getStringExtra("payMoney"));
    }
}
