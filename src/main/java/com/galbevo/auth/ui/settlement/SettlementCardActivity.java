/*
 * Displays the merchant's settlement bank name and card number and offers a way to change them.
 * onCreate sets the layout and then subscribes to the merchant info held by mAppCache. The two
 * text views then update whenever that value changes while this screen's lifecycle is active.
 * Tapping llModifyCard navigates by router path rather than by class.
 */
package com.galbevo.auth.ui.settlement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.auth.R;
import com.galbevo.commonbusiness.entity.MerchantInfo;

import app.auth.di.settlement.SettlementCardBase;
import base.core.BaseActivity;
import app.merchant.info.MerchantInfoManager;

import java.util.HashMap;

public final class SettlementCardActivity extends SettlementCardBase {

    /**
     * Dereferenced without a check in observeMerchantInfo, so it must be non-null by the time
     * onCreate runs.
     */
    public MerchantInfoManager mAppCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_settlement_card);
        setStatusBarColor(R.color.common_bg_white, true);
        setStatusBarLight(true);
        this.observeMerchantInfo();
    }

    public final void observeMerchantInfo() {
        MerchantInfoManager appCache = this.mAppCache;
        appCache.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                // A null value leaves both texts as they were.
                if (info != null) {
                    TextView tvBankName = (TextView) SettlementCardActivity.this.getCachedView(R.id.tvBankName);
                    tvBankName.setText(info.getSettleBankName());
                    TextView tvBankCardNo = (TextView) SettlementCardActivity.this.getCachedView(R.id.tvBankCardNo);
                    tvBankCardNo.setText(info.getSettleCardNo());
                }
            }
        });
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.llModifyCard) {
            ARouter.getInstance().build("/auth/modifyCardTip").navigation(this);
        }

    }


    // Looks up a view by id once and caches it.
    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            // A missing id stores null, so that id is searched again on the next call.
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public HashMap viewCache;
}
