/*
 * Shows the settlement bank name and card number from the shared MerchantInfo LiveData and submits
 * a replacement card number. modifyCard trims and checks the input, posts it, and on success asks
 * for the merchant info again, shows a message and closes the screen. The refresh is only
 * requested, and finish does not wait for its reply.
 */
package com.galbevo.auth.ui.settlement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.galbevo.auth.R;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import app.auth.di.settlement.ModifyCardBase;
import app.auth.net.ApiHolder;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import base.net.ApiCallback;
import base.net.RequestHelper;

import java.util.HashMap;

/**
 * 修改结算卡: shows the settlement card and replaces it (settle_card/modify); the merchant info is
 * fetched again so that the screens observing it show the new card.
 */
public final class ModifyCardActivity extends ModifyCardBase {

    /**
     * Used in onCreate and in the success path; this class never assigns it, so it must be set
     * before onCreate runs.
     */
    public MerchantInfoManager merchantInfoManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_modify_card);
        setStatusBarColor(R.color.common_bg_white, true);
        initToolbar(true, "修改结算卡");
        // No fetch is requested here when the value is empty, so the bank fields keep their layout
        // text until some other caller loads the merchant info.
        merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                if (info != null) {
                    ((TextView) findViewById(R.id.tvBankName)).setText(info.getSettleBankName());
                    ((TextView) findViewById(R.id.tvBankCardNo)).setText(info.getSettleCardNo());
                }
            }
        });
    }

    public final void modifyCard() {
        String cardNo = ((EditText) findViewById(R.id.etCardNo)).getText().toString().trim();
        // Only emptiness after trimming is checked, with no format or length check.
        if (TextUtils.isEmpty(cardNo)) {
            showMsg("请输入新的结算卡号");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        showLoading();
        RequestExtensionsKt.requestWithLifecycle(ApiHolder.getService().modifySettleCard(RequestHelper.mapToRawBody(params)), this,
                new ApiCallback<ResponseInfo>(this) {
                    @Override
                    public void onNext(ResponseInfo t) {
                        if (t.isSuccessResult()) {
                            // Requested before finish so the shared LiveData receives the new
                            // card; the reply may arrive after this screen is gone, whose observer
                            // is removed on destroy.
                            merchantInfoManager.requestMerchantInfo();
                            showMsg("修改成功");
                            // A failed reply keeps the screen open with the input as typed.
                            finish();
                        }
                    }
                });
    }

    public final void onClick(View v) {
        // Only tvSubmit is handled, and clicks from any other view do nothing.
        if (v.getId() == R.id.tvSubmit) {
            modifyCard();
        }
    }
}
