package com.galbevo.kuaiqianbiz.ui.my;

import android.os.Bundle;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

import app.merchant.info.MerchantInfoManager;
import base.core.BaseActivity;

/**
 * The result of the merchant's Alipay and WeChat entry: opened from the mine tab once the
 * merchant has a scan code.
 */
public class AlipayWeixinEnterResultActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alipay_weixin_enter_result);
        initTitle(true, "支付宝/微信入驻");
        MerchantInfoManager.getLazyInstance().getMerchantInfo().observe(this, merchantInfo -> {
            if (merchantInfo != null) {
                ((TextView) findViewById(R.id.tvMerchantName)).setText(merchantInfo.getMerchantName());
                ((TextView) findViewById(R.id.tvIsEnter)).setText(merchantInfo.isHaveScanCode() ? "已入驻" : "未入驻");
            }
        });
    }
}
