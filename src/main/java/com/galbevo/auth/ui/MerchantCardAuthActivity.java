/*
 * Lists the merchant's cards and submits a card number with its reserved mobile number. onCreate
 * sets up the list, shows the real name from the shared MerchantInfo LiveData, fetching it only
 * when nothing is cached, and loads the first page of cards. authCard checks both inputs, posts
 * them, and on success clears the inputs and reloads the list. Both requests go through
 * requestWithLifecycle with this activity as the owner.
 */
package com.galbevo.auth.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.auth.R;
import com.galbevo.auth.entity.BankInfo;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.PagingBean;
import com.galbevo.commonbusiness.entity.ResponseInfo;

import app.auth.bank.BankCardAdapter;
import app.auth.di.MerchantCardAuthBase;
import app.auth.net.ApiHolder;
import app.merchant.info.MerchantInfoManager;
import app.resource.RequestExtensionsKt;
import base.net.ApiCallback;
import base.net.RequestHelper;

import java.util.HashMap;

/**
 * 磁条卡认证: lists the merchant's authenticated swipe cards (find_trans_card) and authenticates
 * another card in the merchant's name (trans_card).
 */
public final class MerchantCardAuthActivity extends MerchantCardAuthBase {

    /**
     * Dereferenced in onCreate; this class never assigns it, so it must be set before onCreate
     * reaches that line.
     */
    public MerchantInfoManager merchantInfoManager;

    /**
     * Created in onCreate; each successful list reply replaces its data.
     */
    public BankCardAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_merchant_card_auth);
        setStatusBarColor(R.color.common_bg_white, true);
        initToolbar(true, "磁条卡认证");
        mAdapter = new BankCardAdapter();
        RecyclerView cardList = findViewById(R.id.cardList);
        cardList.setLayoutManager(new LinearLayoutManager(this));
        cardList.setAdapter(mAdapter);
        // Observing with this activity as owner stops updates once it is destroyed; a null value
        // leaves the shown name unchanged.
        merchantInfoManager.getMerchantInfo().observe(this, new Observer<MerchantInfo>() {
            @Override
            public void onChanged(MerchantInfo info) {
                if (info != null) {
                    ((TextView) findViewById(R.id.tvRealName)).setText(info.getRealName());
                }
            }
        });
        // Fetches only when nothing is cached; a cached value is delivered to the observer above
        // once the activity becomes active.
        if (merchantInfoManager.getMerchantInfo().getValue() == null) {
            merchantInfoManager.requestMerchantInfo();
        }
        loadCardList();
    }

    public final void loadCardList() {
        HashMap<String, Object> params = new HashMap<>();
        // Only page 1 with 50 entries is requested, so any cards past the fiftieth are not listed.
        params.put("pageIndex", 1);
        params.put("pageSize", 50);
        RequestExtensionsKt.requestWithLifecycle(ApiHolder.getService().findTransCard(RequestHelper.mapToRawBody(params)), this,
                new ApiCallback<ResponseInfo<PagingBean<BankInfo>>>(this) {
                    @Override
                    public void onNext(ResponseInfo<PagingBean<BankInfo>> t) {
                        // On success the page's inner list replaces the adapter's data; a failed
                        // reply keeps the old list.
                        if (t.isSuccessResult()) {
                            mAdapter.setData(t.getData().getData());
                        }
                    }
                });
    }

    public final void authCard() {
        EditText etCardNo = findViewById(R.id.etCardNo);
        EditText etPhone = findViewById(R.id.etPhone);
        String cardNo = etCardNo.getText().toString().trim();
        String mobileNo = etPhone.getText().toString().trim();
        // Both inputs are trimmed and must be non-empty, and no format or length check is done
        // here; the first empty one stops the request with its prompt.
        if (TextUtils.isEmpty(cardNo)) {
            showMsg("请输入银行卡号");
            return;
        }
        if (TextUtils.isEmpty(mobileNo)) {
            showMsg("请输入银行预留手机号");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("cardNo", cardNo);
        params.put("mobileNo", mobileNo);
        showLoading();
        RequestExtensionsKt.requestWithLifecycle(ApiHolder.getService().transCard(RequestHelper.mapToRawBody(params)), this,
                new ApiCallback<ResponseInfo>(this) {
                    @Override
                    public void onNext(ResponseInfo t) {
                        // On success the inputs are cleared and the list is reloaded so the new
                        // card appears; on failure the inputs stay as typed.
                        if (t.isSuccessResult()) {
                            showMsg("认证成功");
                            etCardNo.setText("");
                            etPhone.setText("");
                            loadCardList();
                        }
                    }
                });
    }

    public final void onClick(View v) {
        // Only tvSubmit is handled, and clicks from any other view are ignored.
        if (v.getId() == R.id.tvSubmit) {
            authCard();
        }
    }
}
