// Stand-in for HMS Scan Kit's camera scanner (the Huawei repository is not reachable): its scan
// screen previews the rear camera and decodes the frames with ZXing through the payment SDK's own
// scanner (library.scanner), until one shows a code; it then ends with the code as SCAN_RESULT (an
// HmsScan). Back, or a camera that cannot be used, ends it without a result (RESULT_CANCELED), as a
// cancelled scan does. The app module compiles it (stubs/src/app/java), as it uses the SDK's scanner.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;

import com.dalvonor.smartpos.sdk.library.scanner.ScanCallback2;
import com.dalvonor.smartpos.sdk.library.scanner.ScanController;
import com.huawei.hms.ml.scan.HmsScan;

public final class ScanUtil {
    private ScanUtil() {
    }

    public static int startScan(Activity activity, int requestCode, Object options) {
        activity.startActivityForResult(new Intent(activity, ScanKitActivity.class), requestCode);
        return 0;
    }

    public static class ScanKitActivity extends Activity implements ScanCallback2 {
        private ScanController scanner;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SurfaceView preview = new SurfaceView(this);
            setContentView(preview);
            scanner = new ScanController(preview, this, false);
            scanner.setCallback(this);
            // The kit's scan has no time limit
            scanner.startScan(Integer.MAX_VALUE);
        }

        @Override
        protected void onDestroy() {
            scanner.stopScan();
            super.onDestroy();
        }

        @Override
        public void onResponse(String text) {
            scanner.stopScan();
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan(text)));
            finish();
        }

        @Override
        public void onFailed(String message) {
            finish();
        }

        @Override
        public void onTimeOut() {
            runOnUiThread(this::finish);
        }

        @Override
        public void onMessage(String message) {
        }
    }
}
