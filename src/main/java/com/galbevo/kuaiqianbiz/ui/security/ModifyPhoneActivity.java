/*
 * Lets the merchant change the login phone, showing the current number from the injected merchant
 * cache. submit checks the input locally and posts the new phone and login password to the
 * modifyPhone API, tied to this activity's lifecycle. On a successful answer the new number
 * becomes the stored login name, the merchant cache is asked to reload, and the screen closes.
 */
package com.galbevo.kuaiqianbiz.ui.security;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.galbevo.commonbusiness.entity.ResponseInfo;
import com.galbevo.kuaiqianbiz.R;

import java.util.HashMap;

import app.merchant.info.MerchantInfoManager;
import app.network.ApiClient;
import app.resource.RequestExtensionsKt;
import app.ui.injection.InjectActivity;
import app.ui.security.ModifyPhoneComponent;
import base.net.ApiCallback;
import base.net.RequestHelper;
import base.util.AmountUtil;
import base.util.SpUtil;

/**
 * Changes the merchant's login phone: the new number, confirmed with the login password.
 */
public class ModifyPhoneActivity extends InjectActivity {

    /**
     * The component must be a ModifyPhoneComponent; it supplies appCache.
     */
    @Override
    protected void injectMembers(Object component) {
        ((ModifyPhoneComponent) component).injectModifyPhoneMembers(this);
    }

    public MerchantInfoManager appCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initTitle(true, "修改手机号");
        appCache.getMerchantInfo().observe(this, merchantInfo -> {
            if (merchantInfo != null) {
                ((TextView) findViewById(R.id.tvPhone)).setText(merchantInfo.getPhone());
            }
        });
        findViewById(R.id.tvSubmit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String phone = ((EditText) findViewById(R.id.etPhone)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString().trim();
        // The phone is checked before the password, so with both fields wrong only the phone
        // message shows. Both values are trimmed, so a password of spaces counts as empty.
        if (!AmountUtil.isMobileNumber(phone)) {
            showMsg("请输入正确的手机号");
            return;
        }
        if (password.isEmpty()) {
            showMsg("请输入登录密码");
            return;
        }
        // The raw body carries the new phone and the plain password under the keys phone and
        // password.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        showLoading();
        RequestExtensionsKt.requestWithLifecycle(ApiClient.getKssApi().modifyPhone(RequestHelper.mapToRawBody(params)), this,
                new ApiCallback<ResponseInfo>(this) {
                    @Override
                    public void onNext(ResponseInfo t) {
                        // On a failed result this callback does nothing, and the screen stays open
                        // with the input kept.
                        if (t.isSuccessResult()) {
                            showMsg(t.getMsg());
                            // The saved login name follows the new phone, so the next login uses
                            // the changed number.
                            SpUtil.putString("LOGIN_NAME", phone);
                            // Reloading the cache updates every screen observing the merchant
                            // info, for example the phone shown on the security screen.
                            appCache.requestMerchantInfo();
                            finish();
                        }
                    }
                });
    }
}
