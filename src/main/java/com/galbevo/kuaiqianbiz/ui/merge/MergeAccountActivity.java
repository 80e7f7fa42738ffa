package com.galbevo.kuaiqianbiz.ui.merge;

import android.os.Bundle;
import android.widget.TextView;

import com.galbevo.kuaiqianbiz.R;

import app.resource.StaticResourceLoader;
import base.core.BaseActivity;

/**
 * The merged-settlement description (the settle-entry resource), opened from the mine tab while
 * merged settlement is on.
 */
public class MergeAccountActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_account);
        initTitle(true, "合并入账");
        StaticResourceLoader.loadStaticResources(staticData -> {
            if (staticData.getSettleEntryDesc() != null) {
                ((TextView) findViewById(R.id.tvMergeDesc)).setText(staticData.getSettleEntryDesc().getResValue());
            }
        });
    }
}
