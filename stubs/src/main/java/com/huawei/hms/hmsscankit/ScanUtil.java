// Stand-in for HMS Scan Kit's camera scanner (the Huawei repository is not reachable): a host has no
// camera, so the scan screen ends at once without a result (RESULT_CANCELED), as a cancelled scan does.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ScanUtil {
    private ScanUtil() {
    }

    public static int startScan(Activity activity, int requestCode, Object options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
        return 0;
    }

    public static class ScanKitActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
