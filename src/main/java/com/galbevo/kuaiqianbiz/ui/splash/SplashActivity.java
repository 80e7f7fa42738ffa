/*
 * Runs at launch and gates the app on privacy consent. A stored PRIVACY_AGREE skips the popup;
 * otherwise the popup's button decides between saving consent and closing the app. next then
 * routes by whether a token is stored and closes this screen only when the target has been
 * reached.
 */
package com.galbevo.kuaiqianbiz.ui.splash;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.R;

import base.core.BaseActivity;
import base.util.SpUtil;
import svip.popup.PrivacyPopup;

/**
 * The launcher: asks for the privacy consent once, then opens the main screen when a token is
 * stored and the login screen when not.
 */
public class SplashActivity extends BaseActivity {

    public static final String PRIVACY_AGREE = "PRIVACY_AGREE";

    public PrivacyPopup privacyPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored consent means the popup is shown only until it is accepted once.
        if (SpUtil.getBoolean(PRIVACY_AGREE, false)) {
            next();
            return;
        }
        privacyPopup = new PrivacyPopup(this);
        // The popup is dismissed on every click. Only the view with id tvComplete counts as
        // consent; any other clicked view closes the app without saving it.
        privacyPopup.setClickListener(v -> {
            privacyPopup.dismiss();
            if (v.getId() == R.id.tvComplete) {
                SpUtil.putBoolean(PRIVACY_AGREE, true);
                next();
            } else {
                finish();
            }
        });
        privacyPopup.showPopupWindow();
    }

    private void next() {
        // An empty stored token means no session, so login opens instead of the main screen.
        String path = SpUtil.getToken().isEmpty() ? "/app/login" : "/app/main";
        // finish waits for onArrival, so the splash stays if the route is not reached.
        ARouter.getInstance().build(path).navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                finish();
            }
        });
    }
}
