/*
 * Drives a rear camera scan and turns each scanner event into a JSON result for a ResultCallback.
 * startRearScan creates a RearScannerController on first use and starts it with the timeout in
 * seconds. On a timeout, a decoded code or a failure, it stops the scan, may tell the
 * ScanResultCallback, and posts a message. The Handler then calls notifySuccess, notifyError or
 * notifyCancel on the Looper that was current when this controller was built.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;
import com.dalvonor.smartpos.sdk.library.scanner.ScanCallback2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ScannerFragmentController
 */

public class ScannerFragmentController {
    /**
     * The whole scan time in milliseconds; startRearScan converts it to whole seconds.
     */
    private final long timeoutMillis;
    private final ResultCallback callback;
    private static final int MSG_SUCCESS = 100;
    private static final int MSG_ERROR = 101;
    private static final int MSG_FAILURE = 102;

    /**
     * Bound to Looper.myLooper() at construction, so results posted from scanner callbacks are
     * handled on that looper's thread. When callback is null, each message is dropped.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                switch (msg.what) {
                    case MSG_SUCCESS: {
                        String data = (String) msg.obj;
                        callback.notifySuccess(data);
                        break;
                    }
                    case MSG_ERROR: {
                        String data = (String) msg.obj;
                        callback.notifyError(data);
                        break;
                    }
                    case MSG_FAILURE: {
                        String data = (String) msg.obj;
                        callback.notifyCancel(data);
                        break;
                    }
                }
            }
        }
    };
    /**
     * Created once and reused for later scans; RearScannerController.start stops any earlier scan
     * itself.
     */
    private RearScannerController rearScanner;
    /**
     * The fragment showing the scan; it is told of each decoded code (its click sound) and each
     * failure.
     */
    private ScanResultCallback scanResultCallback;


    private void postMessage(String s, int what) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = s;
        handler.sendMessage(msg);
    }

    public ScannerFragmentController(long timeoutMillis, ResultCallback callback) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    public void setScanResultCallback(ScanResultCallback scanResultCallback) {
        this.scanResultCallback = scanResultCallback;
    }

    public void onStart() {
    }

    public void startRearScan(SurfaceView surfaceView, Context context, final boolean isMulti) {
        try {
            // The cast applies before the division. For example, 30000 ms becomes 30 seconds, and
            // 2500 becomes 2 because the remainder is dropped.
            int duration = (int) this.timeoutMillis / 1000;
            Cat.t("SDK_DEVICE").d("ScannerServiceFragmentController starRearScan---------");
			LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentController starRearScan---------");
            // surfaceView and context are used only when no controller exists yet; later calls
            // keep the first ones.
            if (rearScanner == null) {
                rearScanner = new RearScannerController(surfaceView, context);
            }
            rearScanner.start(isMulti, duration, new ScanCallback2() {
                @Override
                public void onTimeOut() {
                    Cat.t("SDK_DEVICE").d("onTimeOut---------");
					LogCat.t("SDK_DEVICE").d("onTimeOut---------");
                    // A timeout stops the scanner and reports SDK_DEVICE_2106 as an error;
                    // scanResultCallback is not told.
                    stopRearScan();
                    postMessage(ResponseJson.buildJson(ResultCode.SDK_DEVICE_2106.getCode(), ResultCode.SDK_DEVICE_2106.getMessage()), MSG_ERROR);
                }

                @Override
                public void onResponse(String data) {
                    Cat.t("SDK_DEVICE").d("onResponse---------" + data);
					LogCat.t("SDK_DEVICE").d("onResponse---------" + data);
                    try {
                        // The raw code is wrapped as {"authCode": data} first, so a JSONException
                        // skips the whole success path and goes to the 2107 branch.
                        JSONObject jsonObject = new JSONObject().put("authCode", data);
                        stopRearScan();
                        // The fragment is told inside this callback before the success message is
                        // queued.
                        if (scanResultCallback != null) {
                            scanResultCallback.onSuccess(data);
                        }
                        postMessage(ResponseJson.logAndBuildJson(ResultCode.SDK_DEVICE_2100.getCode(), ResultCode.SDK_DEVICE_2100.getMessage(), jsonObject), MSG_SUCCESS);
                    } catch (JSONException e) {
                        Cat.t("CLIENT_BIZ").d("Scanner response data format error, cause of :" + e.getMessage());
						LogCat.t("CLIENT_BIZ").d("Scanner response data format error, cause of :" + e.getMessage());
                        e.printStackTrace();
                        stopRearScan();
                        postMessage(ResponseJson.buildJson(ResultCode.SDK_DEVICE_2107.getCode(), ResultCode.SDK_DEVICE_2107.getMessage()), MSG_ERROR);
                    }
                }

                @Override
                public void onMessage(String data) {
                    // Informational messages are only logged; they neither stop the scan nor reach
                    // either callback.
                    if (!TextUtils.isEmpty(data)) {
                        Cat.t("SDK_DEVICE").d(data);
						LogCat.t("SDK_DEVICE").d(data);
                    }
                }

                @Override
                public void onFailed(String message) {
                    Cat.t("SDK_DEVICE").d("onFailed---------" + message);
					LogCat.t("SDK_DEVICE").d("onFailed---------" + message);
                    stopRearScan();
                    if (scanResultCallback != null) {
                        scanResultCallback.onError(message);
                    }
                    // The scanner's own message is used as the text here, not the result code's
                    // message.
                    postMessage(ResponseJson.buildJson(ResultCode.SDK_DEVICE_2101.getCode(), message), MSG_ERROR);
                }
            });
        } catch (Exception e) {
            // Any exception while creating or starting the scanner is reported as SDK_DEVICE_2107
            // after stopping the scan.
            e.printStackTrace();
            stopRearScan();
            postMessage(ResponseJson.buildJson(ResultCode.SDK_DEVICE_2107.getCode(), ResultCode.SDK_DEVICE_2107.getMessage()), MSG_ERROR);
        }
    }


    public void onStop() {
    }

    public void stopRearScan() {
        if (rearScanner != null) {
            // The controller is kept after stopping, so a later startRearScan reuses it. These
            // logs run whenever a controller exists, even when no scan is active.
            rearScanner.stop();
            Cat.t("SDK_DEVICE").d(" RearScanner stopScan---------");
			LogCat.t("SDK_DEVICE").d("RearScanner stopScan---------");
        }
    }

    public void release() {
        stopRearScan();
        onStop();
    }
}
