package com.galbevo.commonbusiness.ui;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import base.core.BaseActivity;

/**
 * The code scan (/business/scan): the camera scan of HMS Scan Kit; the code read goes back to the
 * caller as the extra result (RESULT_OK). A cancelled scan ends it cancelled.
 */
public class ScanActivity extends BaseActivity {

    private static final int SCAN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ScanUtil.startScan(this, SCAN, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HmsScan scan = data == null ? null : data.getParcelableExtra("SCAN_RESULT");
        if (requestCode == SCAN && resultCode == RESULT_OK && scan != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", scan.getShowResult()));
        }
        finish();
    }
}
