/*
 * Shows a tip screen with the layout and a light status bar set in onCreate; its tvModify button
 * hands over to ModifyCardActivity.
 */
package com.galbevo.auth.ui.settlement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galbevo.auth.R;

import base.core.BaseActivity;

public final class ModifyTipActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity_modify_tip);
        setStatusBarColor(R.color.common_bg_white, true);
        setStatusBarLight(true);
        initData();
    }

    public final void initData() {
    }

    public final void onClick(View v) {
        if (v.getId() == R.id.tvModify) {
            Intent intent = new Intent(this, ModifyCardActivity.class);
            startActivity(intent);
            // Finishing drops the tip screen from the back stack, so going back from the modify
            // screen skips it.
            finish();
        }

    }


}
