/*
 * Confirmation screen that offers a single route back to the main page.
 */
package com.galbevo.machine.ui;

import android.os.Bundle;
import android.view.View;

import base.core.BaseActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.machine.R;

public final class BindSnSuccessActivity extends BaseActivity {
    public final void onClick(View v) {
        // Only tvGoMain is handled; navigation to /app/main leaves this activity on the back stack
        // because finish is never called.
        if (v.getId() == R.id.tvGoMain) {
            ARouter.getInstance().build("/app/main").navigation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.machine_activity_bind_sn_success);
        setStatusBarColor(R.color.common_bg_white, true);
        initTitle(true, "");
    }
}
