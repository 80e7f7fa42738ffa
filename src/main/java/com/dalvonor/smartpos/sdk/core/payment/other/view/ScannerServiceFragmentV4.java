/*
 * Shows the scanner inside an androidx FragmentActivity, with the same front/rear switching as
 * ScannerServiceFragment. onCreateView reads the arguments packed by ScannerFragmentLauncher,
 * builds a ScannerFragmentController from the time-out and the ResultCallback, and prepares the
 * switch buttons and a ScanSoundPlayer. refreshPreview starts the controller in onResume, and
 * onPause releases it, so the camera is held only while the fragment is resumed. The caller's
 * result is handed to the controller's callback; onSuccess and onError here only give sound
 * feedback and log.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.base.ui.AndroidxBaseFragment;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScannerFragmentController;
import com.dalvonor.smartpos.sdk.library.scanner.ScanSoundPlayer;

public class ScannerServiceFragmentV4 extends AndroidxBaseFragment implements View.OnClickListener, ScanResultCallback {

    private static final int TYPE_FRONT = 1;
    private static final int TYPE_BACK = 2;

    private ScannerFragmentController scannerController;
    private long timeOut;
    private int scannerType;
    private SurfaceView surfaceView;

    /**
     * Starts false and becomes true after the first rear start; every rear start passes its
     * current value to startRearScan.
     */
    public boolean scanStarted;
    /**
     * Supplied by the launcher through setCallback before the commit; createController reads it
     * once, so a later change does not reach the controller.
     */
    private ResultCallback callback;

    private boolean supportFrontScanner;
    private boolean supportBackScanner;
    private LinearLayout frontLayout;
    private FrameLayout backLayout;
    private ScanSoundPlayer soundPlayer;


    public static ScannerServiceFragmentV4 newInstance() {
        return new ScannerServiceFragmentV4();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreate---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreate---------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill99_fragment_scanner, container, false);

        //读取参数,然后创建controller
        if (readArguments()) {
            createController();
            initView(view);
        }

        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView---------");
        return view;
    }

    private void initView(View view) {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView initView---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView initView---------");
        surfaceView = view.findViewById(R.id.surfaceView);
        frontLayout = view.findViewById(R.id.ll_front);
        backLayout = view.findViewById(R.id.fl_back);
        LinearLayout llFront = view.findViewById(R.id.ll_switch_front);
        LinearLayout llBack = view.findViewById(R.id.ll_switch_back);
        llFront.setOnClickListener(this);
        llBack.setOnClickListener(this);
        // A failure to get or load the sound player is only printed; the null checks in onSuccess
        // and onDestroy cover the case where no player was obtained.
        try {
            soundPlayer = ScanSoundPlayer.getInstance();
            soundPlayer.load(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unsupported scanners lose their switch button; with no flags in the arguments, both
        // buttons stay visible.
        llFront.setVisibility(supportFrontScanner ? View.VISIBLE : View.GONE);
        llBack.setVisibility(supportBackScanner ? View.VISIBLE : View.GONE);
        updateLayoutVisibility();
    }


    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPreview();
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onResume---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onResume---------");
    }

    private void refreshPreview() {
        // androidx Fragment.getContext works on every API level, so no version check is needed;
        // null means the fragment is not attached.
        if (scannerController == null || getContext() == null) {
            return;
        }
        // Type 2 starts the rear scan on the SurfaceView; any other value, such as 1 or a missing
        // type read as 0, starts the front scan through onStart.
        if (scannerType == TYPE_BACK) {
            scannerController.startRearScan(surfaceView, getContext(), scanStarted);
            if (!scanStarted) {
                scanStarted = true;
            }
        } else {
            scannerController.onStart();
        }
    }

    @Override
    public void onPause() {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onPause---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onPause---------");
        if (scannerController != null) {
            // Paired with refreshPreview in onResume, so pausing and resuming stops and restarts
            // whichever mode is selected.
            scannerController.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onDestroy---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onDestroy---------");
        // Released once on destroy, since the player is loaded once in initView rather than on
        // every resume.
        if (soundPlayer != null)
            soundPlayer.release();
        super.onDestroy();
    }

    private boolean readArguments() {
        Bundle arguments = getArguments();
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView initData---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 onCreateView initData---------");

        if (arguments != null) {
            // Absent values read as Bundle defaults: 0 for the time-out and the type, and true for
            // both support flags.
            timeOut = arguments.getLong(ScannerFragmentLauncher.KEY_TIME_OUT);
            scannerType = arguments.getInt(ScannerFragmentLauncher.KEY_SCANNER_TYPE);
            supportBackScanner = arguments.getBoolean(ScannerFragmentLauncher.KEY_BACK_SCANNER_SUPPORT, true);
            supportFrontScanner = arguments.getBoolean(ScannerFragmentLauncher.KEY_FRONT_SCANNER_SUPPORT, true);
            return true;
        }
        scanStarted = false;
        return false;
    }

    private void createController() {
        // Both the caller's ResultCallback and this fragment, as the ScanResultCallback, are
        // attached when the controller is created.
        scannerController = new ScannerFragmentController(timeOut, callback);
        scannerController.setScanResultCallback(this);
    }

    private void updateLayoutVisibility() {
        // frontLayout and backLayout are toggled against each other; for example, scannerType 1
        // shows frontLayout and hides backLayout.
        if (scannerType == TYPE_BACK) {
            frontLayout.setVisibility(View.GONE);
            backLayout.setVisibility(View.VISIBLE);
        } else {
            frontLayout.setVisibility(View.VISIBLE);
            backLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String outputInfo) {
        // Plays the success sound only when a player was obtained in initView.
        if (soundPlayer != null) soundPlayer.playClick();
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 ScannerSuccessResponse  ---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 ScannerSuccessResponse  ---------");
    }

    @Override
    public void onError(String outputInfo) {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 ScannerFailed  ---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragmentV4 ScannerFailed  ---------");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_switch_front) {
            // The current mode is stopped before the type flips: stopRearScan ends the rear scan,
            // and onStop ends the front one. Tapping the active mode skips the stop.
            if (scannerType != TYPE_FRONT) {
                scannerController.stopRearScan();
                //启用正面
                scannerType = TYPE_FRONT;
            }
        } else if (id == R.id.ll_switch_back) {
            if (scannerType != TYPE_BACK) {
                scannerController.onStop();
                //启用背面
                scannerType = TYPE_BACK;
            }
        }
        // Both the layout and the preview are updated after every tap, so the selected mode starts
        // without waiting for a resume.
        updateLayoutVisibility();
        refreshPreview();
    }
}
