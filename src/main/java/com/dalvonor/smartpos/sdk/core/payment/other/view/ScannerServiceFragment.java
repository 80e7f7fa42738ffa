/*
 * Shows the scanner inside a platform (non-androidx) Activity and lets the user switch between a
 * rear scan drawn on a SurfaceView and a front scan. onCreateView reads the launcher's arguments,
 * builds a ScannerFragmentController from the time-out and the ResultCallback, and sets up the
 * switch buttons and a ScanSoundPlayer. refreshPreview starts the controller in onResume, and
 * onPause releases it, so scanning runs only while the fragment is resumed. The caller's callback
 * goes to the controller; this fragment's own onSuccess and onError only play a sound and log.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.view;

import android.content.Context;
import android.os.Build;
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
import com.dalvonor.smartpos.sdk.core.base.ui.BaseFragment;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScannerFragmentController;
import com.dalvonor.smartpos.sdk.library.scanner.ScanSoundPlayer;

public class ScannerServiceFragment extends BaseFragment implements View.OnClickListener, ScanResultCallback {

    private static final int TYPE_FRONT = 1;
    private static final int TYPE_BACK = 2;

    private ScannerFragmentController scannerController;
    private long timeOut;
    private int scannerType;
    private SurfaceView surfaceView;

    /**
     * False until the first rear scan is started, then true. It is passed to startRearScan on
     * every start, so only the first rear start sees false.
     */
    public boolean scanStarted;
    /**
     * Must be set through setCallback before onCreateView, because createController hands it to
     * the controller once.
     */
    private ResultCallback callback;

    private boolean supportFrontScanner;
    private boolean supportBackScanner;
    private LinearLayout frontLayout;
    private FrameLayout backLayout;
    private ScanSoundPlayer soundPlayer;

    public static ScannerServiceFragment newInstance() {
        return new ScannerServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onCreate---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onCreate---------");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bill99_fragment_scanner, container, false);

        //读取参数,然后创建controller
        if (readArguments()) {
            createController();
            initView(view);
        }

        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView---------");
        return view;
    }

    private void initView(View view) {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView initView---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView initView---------");
        surfaceView = view.findViewById(R.id.surfaceView);
        frontLayout = view.findViewById(R.id.ll_front);
        backLayout = view.findViewById(R.id.fl_back);
        LinearLayout llFront = view.findViewById(R.id.ll_switch_front);
        LinearLayout llBack = view.findViewById(R.id.ll_switch_back);
        llFront.setOnClickListener(this);
        llBack.setOnClickListener(this);
        // If getting or loading the sound player throws, the error is only printed and the view
        // still opens; onSuccess and onDestroy check soundPlayer for null.
        try {
            soundPlayer = ScanSoundPlayer.getInstance();
            soundPlayer.load(view.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A switch button is hidden when its scanner is unsupported; both flags default to true in
        // readArguments.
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
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onResume---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onResume---------");
    }

    private void refreshPreview() {
        Context context;
        // The platform Fragment.getContext exists only from API 23, so older devices use the
        // hosting activity as the context instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context = getContext();
        } else {
            context = getActivity();
        }
        if (scannerController == null || context == null) {
            return;
        }
        // Any type other than 2, including a 0 read from a missing argument, takes the front path
        // and calls onStart.
        if (scannerType == TYPE_BACK) {
            scannerController.startRearScan(surfaceView, context, scanStarted);
            if (!scanStarted) {
                scanStarted = true;
            }
        } else {
            scannerController.onStart();
        }
    }

    @Override
    public void onPause() {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onPause---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onPause---------");
        if (scannerController != null) {
            // Releasing here pairs with refreshPreview in onResume, which restarts the current
            // mode when the fragment comes back.
            scannerController.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onDestroy---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onDestroy---------");
        // The sound player is released only on destroy, matching its single load in initView.
        if (soundPlayer != null)
            soundPlayer.release();
        super.onDestroy();
    }

    private boolean readArguments() {
        Bundle arguments = getArguments();
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView initData---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment onCreateView initData---------");

        if (arguments != null) {
            // A missing time-out or type reads as 0 from the Bundle; a type of 0 is then handled
            // as front everywhere.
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
        // The controller gets the caller's callback at construction and this fragment as its
        // ScanResultCallback for sound and logging.
        scannerController = new ScannerFragmentController(timeOut, callback);
        scannerController.setScanResultCallback(this);
    }

    private void updateLayoutVisibility() {
        // Exactly one of the two layouts is visible; for example, type 2 shows backLayout and
        // hides frontLayout, and type 1 or 0 does the reverse.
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
        // Only the success sound is played here; the caller's ResultCallback was given to the
        // controller, not to this method.
        if (soundPlayer != null) soundPlayer.playClick();
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment ScannerSuccessResponse  ---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment ScannerSuccessResponse  ---------");
    }

    @Override
    public void onError(String outputInfo) {
        Cat.t("SDK_DEVICE").d("ScannerServiceFragment ScannerFailed  ---------");
        LogCat.t("SDK_DEVICE").d("ScannerServiceFragment ScannerFailed  ---------");

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_switch_front) {
            // The running mode is stopped before scannerType changes: rear with stopRearScan,
            // front with onStop. Tapping the mode already active skips this and only refreshes.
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
        // Visibility and preview are refreshed on every tap, so the newly chosen mode starts
        // immediately; a switch back to rear passes scanStarted as true.
        updateLayoutVisibility();
        refreshPreview();
    }
}
