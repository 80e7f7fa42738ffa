/*
 * Runs a full-screen scan for a caller and reports one result back through a ResultCallback. start
 * packs a time-out, a scanner type, front/back flags and a callback id into the Intent. onCreate
 * looks the callback up in CallbackRegistry, then either starts scanning at once or first goes
 * through the camera-permission flow. Scanning is handed to ScannerFragmentLauncher, which shows
 * ScannerServiceFragmentV4 in R.id.scan_service because this class is a FragmentActivity. Fragment
 * results, a denied permission, and the back button or back key each report to the callback and
 * finish the activity.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.widget.CustomDialog;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.common.PermissionUtil;
import com.dalvonor.smartpos.sdk.core.payment.other.CallbackRegistry;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

public class ScannerServiceActivity extends FragmentActivity implements View.OnClickListener {

    private static final int SCANNER_TYPE_FRONT = 1;

    public static final int SCANNER_TYPE_BACK = 2;

    /**
     * When there are no extras at all, startScanning uses FALLBACK_SCANNER_TYPE; when extras exist
     * but lack the type, it uses DEFAULT_SCANNER_TYPE. Both resolve to the back scanner (2).
     */
    private static final int DEFAULT_SCANNER_TYPE = ScannerServiceActivity.SCANNER_TYPE_BACK;
    private static final int FALLBACK_SCANNER_TYPE = ScannerServiceActivity.SCANNER_TYPE_BACK;
    /**
     * Time-out used when the extras carry none; it is passed on unchanged to the launcher and the
     * fragment's controller.
     */
    private static final int DEFAULT_TIME_OUT = 60000;

    /**
     * These intent keys belong to this activity and differ from the fragment argument keys in
     * ScannerFragmentLauncher; startScanning reads them here and passes the values on as plain
     * parameters.
     */
    private static final String KEY_FRONT_SCANNER_SUPPORT = "KEY_IS_SUPPORT_FRONT_SCANNER";
    private static final String KEY_BACK_SCANNER_SUPPORT = "KEY_IS_SUPPORT_BACK_SCANNER";

    private static final String KEY_SCANNER_TYPE = "KEY_SCANNER_TYPE";

    private static final String KEY_TIME_OUT = "KEY_TIME_OUT";

    private static final String KEY_CALLBACK_ID = "KEY_BIZ_CALLBACK_KEY";

    /**
     * Filled from CallbackRegistry in initData. notifyResult and onPermissionDenied set it back to
     * null after reporting.
     */
    private ResultCallback callback;

    public enum ScanOutcome {
        SUCCESS,
        FAIL,
        CANCEL
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initData, since initData may place the scanner
        // fragment into R.id.scan_service from this layout.
        setContentView(R.layout.bill99_activity_scan_service);
        initView();
        initData();
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id reads as 0 from the Bundle; whatever CallbackRegistry.take returns for
            // it becomes the callback, and null turns every later report into a no-op.
            long callbackId = extras.getLong(KEY_CALLBACK_ID);
            this.callback = CallbackRegistry.take(callbackId);
        }
        // With the camera already granted, scanning starts at once; otherwise it starts only from
        // onRequestPermissionsResult after a grant.
        boolean hasPermission = PermissionUtil.hasPermission(this, Manifest.permission.CAMERA);
        if (hasPermission) {
            startScanning();
        } else {
            checkCameraPermission();
        }
    }

    /**
     * callbackKey must be an id that CallbackRegistry.take can resolve in initData; the callback
     * object itself never goes into the Intent.
     */
    public static void start(Activity from, long timeOut, int scannerType, boolean bFront, boolean bBack, long callbackKey) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_TIME_OUT, timeOut);
        bundle.putInt(KEY_SCANNER_TYPE, scannerType);
        bundle.putLong(KEY_CALLBACK_ID, callbackKey);
        bundle.putBoolean(KEY_FRONT_SCANNER_SUPPORT, bFront);
        bundle.putBoolean(KEY_BACK_SCANNER_SUPPORT, bBack);

        Intent intent = new Intent(from, ScannerServiceActivity.class);
        intent.putExtras(bundle);

        from.startActivity(intent);
    }

    /**
     * Synchronized, and it clears callback at the end, so only the first outcome reaches the
     * caller; a later call finds callback null and only logs and finishes.
     */
    private synchronized void notifyResult(String message, ScanOutcome outcome) {
        Cat.t("CLIENT_BIZ").d("ScannerServiceActivity on " + outcome.name() + ":" + message);
        finish();
        if (this.callback != null) {
            switch (outcome) {
                case SUCCESS:
                    this.callback.notifySuccess(message);
                    break;
                case FAIL:
                    this.callback.notifyError(message);
                    break;
                case CANCEL:
                    this.callback.notifyCancel(message);
                    break;
                default:
                    break;
            }
        }
        this.callback = null;
    }

    private void initView() {
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(R.string.bill99_scan_it);

        ImageView ivBack = findViewById(R.id.back_btn);
        ivBack.setOnClickListener(this);
    }

    private void startScanning() {
        ScannerFragmentLauncher launcher = ScannerFragmentLauncher.getInstance();
        Bundle extras = getIntent().getExtras();
        long timeOut;
        int scannerType;
        boolean bFront;
        boolean bBack;

        // Each missing value falls back on its own: the type to the back scanner, the time-out to
        // DEFAULT_TIME_OUT, and both support flags to true.
        if (extras != null) {
            timeOut = extras.getLong(KEY_TIME_OUT, DEFAULT_TIME_OUT);
            scannerType = extras.getInt(KEY_SCANNER_TYPE, DEFAULT_SCANNER_TYPE);
            bFront = extras.getBoolean(KEY_FRONT_SCANNER_SUPPORT, true);
            bBack = extras.getBoolean(KEY_BACK_SCANNER_SUPPORT, true);
        } else {
            timeOut = DEFAULT_TIME_OUT;
            scannerType = FALLBACK_SCANNER_TYPE;
            bFront = true;
            bBack = true;
        }
        // The anonymous callback routes every fragment outcome into notifyResult, so any scan
        // result also finishes this activity.
        launcher.startFragment(this, R.id.scan_service, timeOut, scannerType, bFront, bBack, new ResultCallback() {

            @Override
            public void notifySuccess(String message) {
                notifyResult(message, ScanOutcome.SUCCESS);
            }

            @Override
            public void notifyError(String message) {
                notifyResult(message, ScanOutcome.FAIL);
            }

            @Override
            public void notifyCancel(String message) {
                notifyResult(message, ScanOutcome.CANCEL);
            }
        });
    }

    /**
     * Reports a cancel with ResultCode SDK_DEVICE_2101, built as a JSON string by
     * ResponseJson.buildJson, then finishes.
     */
    private void handleBackPressed() {

        Cat.t("CLIENT_BIZ").d("onBackEvent");
        if (callback != null) {
            ResultCode code = ResultCode.SDK_DEVICE_2101;
            callback.notifyCancel(ResponseJson.buildJson(code.getCode(), code.getMessage()));
        }
        finish();
    }

    /**
     * Reports an error with ResultCode SDK_CLIENT_1060, built the same way, clears callback so
     * nothing further is reported, and finishes.
     */
    private void onPermissionDenied() {

        Cat.t("CLIENT_BIZ").d("permissionDeniedBackEvent");
        if (callback != null) {
            ResultCode code = ResultCode.SDK_CLIENT_1060;
            callback.notifyError(ResponseJson.buildJson(code.getCode(), code.getMessage()));
        }
        callback = null;
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.back_btn == id) {
            handleBackPressed();
        }
    }

    private void checkCameraPermission() {
        // The explanation dialog appears only when the system asks for a rationale, typically
        // after an earlier denial. setCancelable(false) forces the user to pick one of the two
        // buttons.
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        if (showRationale) {
            int warningMsgResId = R.string.bill99_dialog_camera_permission_warning_msg;
            new CustomDialog.Builder(this).setMessage(warningMsgResId)
                    .setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermissions();
                        }
                    }).setNegativeButton(R.string.bill99_dialog_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onPermissionDenied();
                        }
                    }).setCancelable(false).create().show();
        } else {
            requestPermissions();
        }
    }

    /**
     * The request code passed here must match the check in onRequestPermissionsResult, or a grant
     * would never start scanning.
     */
    private void requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        // request code 2: camera permission
        ActivityCompat.requestPermissions(this, permissions, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (2 == requestCode) {
            // An empty grantResults, which Android delivers when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                this.onPermissionDenied();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled, and it is consumed; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPressed();
            return true;
        } else {
            return false;
        }
    }

}
