/*
 * Hosts the card reader device search for subclasses. onCreate rejects a launch with no extras or
 * no Bluetooth adapter, then registers a receiver for adapter state broadcasts and adds the search
 * fragment. The receiver, checkBluetoothState and a delayed handler check each write
 * bluetoothState before calling onBluetoothStateChanged, a hook that here only logs and that
 * subclasses override. Search status arriving through onBillDetail is mapped to a CpBizState, and
 * setBizState turns that state into title and left button settings. onPrevious and onNext both
 * dismiss the loading dialog, call SdkManager.release and finish.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.basic.widget.LoadingDialog;
import com.dalvonor.smartpos.sdk.core.base.ui.BaseActivity;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.SearchDeviceStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpActionCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpBillDetailCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpDeviceCallback;

import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.SoftReference;

/**
 * Base activity for card reader flows. It checks that Bluetooth is on, hosts the device search
 * fragment and turns search status into a business state that sets the title and left button.
 */
public class PaymentActivity extends BaseActivity implements CpDeviceCallback, CpActionCallback, CpBillDetailCallback {

    /**
     * Tag under which showSearchFragment adds the search fragment.
     */
    public static final String fragmentTagSearch = "TAG_SEARCH_DEVICE";

    public static final String fragmentTagReadCard = "TAG_READ_CARD";

    public static final String fragmentTagSignature = "TAG_SIGNATURE";
    /**
     * Bundle key for the boolean argument that showSearchFragment hands to the search fragment.
     */
    public static String saveHistoryKey="save_history";
    /**
     * Set to CP_BIZ_NONE in onCreate and then advanced through setBizState, which ignores a
     * repeated state.
     */
    public CpBizState bizState;
    public String deviceName;
    public DeviceInfoData deviceInfo;
    /**
     * UNKNOWN after onCreate. The receiver only reacts to OFF to ON and ON to OFF, so it ignores
     * broadcasts until checkBluetoothState has recorded a first value.
     */
    public BluetoothState bluetoothState;
    /**
     * Null until showSearchFragment runs, so every use in this class checks it first.
     */
    public SearchDeviceFragment searchFragment;
    private LoadingDialog loadingDialog;
    private boolean receiverRegistered;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The 'what' code that BluetoothEnableTask posts 3500 ms after it asks the adapter to enable.
     */
    private static final int MSG_CHECK_BLUETOOTH = 100;

    /**
     * Bound to the main looper, so the delayed check reaches onBluetoothStateChanged on the UI
     * thread. It only reports OFF when the adapter is still disabled; a successful enable is
     * reported by the broadcast receiver instead.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_CHECK_BLUETOOTH == msg.what) {
                if (!getBluetoothAdapter(PaymentActivity.this).isEnabled()) {
                    onBluetoothStateChanged(bluetoothState = BluetoothState.BLUETOOTH_STATE_OFF);
                }
            }
        }
    };

    /**
     * Compares EXTRA_STATE with the stored bluetoothState, so intermediate states such as turning
     * on or turning off, and repeats, cause no callback.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                // Example: STATE_ON while bluetoothState is OFF stores ON and fires the hook once;
                // a second STATE_ON then matches neither branch.
                if ((BluetoothAdapter.STATE_ON == state) && (bluetoothState == BluetoothState.BLUETOOTH_STATE_OFF)) {
                    onBluetoothStateChanged(bluetoothState = BluetoothState.BLUETOOTH_STATE_ON);
                    return;
                }

                if ((BluetoothAdapter.STATE_OFF == state) && (bluetoothState == BluetoothState.BLUETOOTH_STATE_ON)) {
                    onBluetoothStateChanged(bluetoothState = BluetoothState.BLUETOOTH_STATE_OFF);
                }
            }
        }
    };

    /**
     * The callback methods below only log, and onDeviceInfo and onBill also store their result;
     * subclasses call super and add the UI reaction.
     */
    @Override
    public void onError(MPOSException exception) {
        Cat.t("CLIENT_BIZ").d(" onSearchDeviceFail");
        LogCat.t("CLIENT_BIZ").d(" onSearchDeviceFail");
    }

    @Override
    public void onDeviceInfo(DeviceInfoData deviceInfoData) {
        Cat.t("CLIENT_BIZ").d(" onReadDeviceViewSuccess");
        LogCat.t("CLIENT_BIZ").d(" onReadDeviceViewSuccess");
        deviceInfo = deviceInfoData;
    }

    @Override
    public void onBill(DeviceInfo2 deviceInfo2) {
        Cat.t("CLIENT_BIZ").d(" onSearchDeviceSuccess");
        LogCat.t("CLIENT_BIZ").d(" onSearchDeviceSuccess");
        // deviceInfo2 must be non-null, because its name is read directly; only the name is kept.
        deviceName = deviceInfo2.name;
    }

    @Override
    public void onDeviceError(MPOSException exception) {
        Cat.t("CLIENT_BIZ").d(" onReadDeviceViewFail");
        LogCat.t("CLIENT_BIZ").d(" onReadDeviceViewFail");
    }

    /**
     * Called after the new state has been stored in the field. The parameter hides the field of
     * the same name.
     */
    public void onBluetoothStateChanged(BluetoothState bluetoothState) {
        Cat.t("CLIENT_BIZ").d(" onBluetoothStateChanged:" + bluetoothState.name());
        LogCat.t("CLIENT_BIZ").d(" onBluetoothStateChanged:" + bluetoothState.name());
    }

    /**
     * Each call builds a new fragment, adds it to the container from getContainerId and puts the
     * transaction on the back stack, so Back pops the fragment before it leaves the activity. The
     * flag becomes the save-history argument.
     */
    public void showSearchFragment(boolean flag) {
        searchFragment = SearchDeviceFragment.newInstance();
        searchFragment.setListener(this);
        Bundle bundle = new Bundle();//参数以键值对形式存在key-value
        bundle.putBoolean(saveHistoryKey, flag);
        searchFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(getContainerId(), searchFragment, fragmentTagSearch);
        ft.addToBackStack(SearchDeviceFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Returns early on the same state, so the title changes once per transition. Connection
     * states show the left button, card states keep it with the read card title, and the remaining
     * states hide it.
     */
    public void setBizState(CpBizState newBizState) {
        if (bizState == newBizState) {
            return;
        }
        bizState = newBizState;

        switch (newBizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE:
                setTitleText(R.string.bill99_title_connecting_device);
                setLeftButtonVisible(true);
                setTitleRes(R.string.bill99_title_left_text);
                break;
            case CP_BIZ_READ_CARD:
            case CP_BIZ_SIGN_UP:
                setTitleText(R.string.bill99_readcard_title_tips);
                setLeftButtonVisible(true);
                setTitleRes(R.string.bill99_title_left_text_readcard);
                break;
            case CP_BIZ_INPUT_PIN:
            case CP_BIZ_SIGNATURE:
            case CP_BIZ_TRADE:
            case CP_BIZ_FINISH:
                setTitleText(R.string.bill99_readcard_commit);
                // setTitleRes is not called here, so the left text set by the earlier state stays
                // in place while the button is hidden.
                setLeftButtonVisible(false);
                break;
            default:
                break;
        }
    }

    /**
     * Example: SEARCH_DEVICE_STATUS_CHECK_RESULT maps to CP_BIZ_SHOW_SEARCH_DEVICE_RESULT, the
     * same state as SHOW_RESULT, so moving between these two statuses does not retitle the screen.
     * Any status outside the switch leaves newBizState null and the state unchanged.
     */
    @Override
    public void onBillDetail(SearchDeviceStatus searchDeviceStatus) {
        CpBizState newBizState = null;
        switch (searchDeviceStatus) {
            case SEARCH_DEVICE_STATUS_NONE:
                newBizState = CpBizState.CP_BIZ_NONE;
                break;
            case SEARCH_DEVICE_STATUS_SEARCHING:
                newBizState = CpBizState.CP_BIZ_SEARCH_DEVICE;
                break;
            case SEARCH_DEVICE_STATUS_SHOW_RESULT:
            case SEARCH_DEVICE_STATUS_CHECK_RESULT:
                newBizState = CpBizState.CP_BIZ_SHOW_SEARCH_DEVICE_RESULT;
                break;
            default:
                break;
        }
        if (newBizState != null) {
            setBizState(newBizState);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.bill99_activity_payment;
    }

    @Override
    public int getTitleResId() {
        return R.string.bill99_title_connecting_device;
    }

    public void showToast(int resourceId) {
        ToastUtils.showToast(this, resourceId);
    }

    public void showToast3(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    /**
     * Empty in the base class; subclasses decide what Back does.
     */
    @Override
    public void onNavigateBack() {
    }

    /**
     * Builds the dialog the first time it is needed and reuses it, sharing it with
     * showLoadingDialog, and replaces its message on each call.
     */
    public void showLoading(String str) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder().context(this).build();
        }
        loadingDialog.show();
        loadingDialog.updateMessage(str);
    }

    @Override
    public void onLeftButtonClick() {
    }

    /**
     * Calling overridePendingTransition right after super.finish applies the bottom slide
     * animation to the closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bill99_push_bottom_in, R.anim.bill99_push_bottom_out);
    }

    public void registerBluetoothReceiver() {
        // receiverRegistered lets unregisterBluetoothReceiver unregister only once. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        receiverRegistered = true;
    }

    public void unregisterBluetoothReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Starts a search with argument true. Does nothing if showSearchFragment has not run yet.
     */
    public void enableSearchFragment() {
        if (searchFragment != null) {
            searchFragment.startSearch(true);
        }
    }

    /**
     * Reads the adapter that onCreate set, so it needs onCreate to have passed its null adapter
     * check. When the adapter is disabled, OFF is stored first so the receiver's OFF to ON branch
     * fires once the adapter comes on. The enable request then runs on a background task.
     */
    public void checkBluetoothState() {
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothState = BluetoothState.BLUETOOTH_STATE_OFF;
            new BluetoothEnableTask(this).execute(null, null, null);
        } else {
            onBluetoothStateChanged(bluetoothState = BluetoothState.BLUETOOTH_STATE_ON);
        }
    }

    /**
     * Static accessors that the nested task uses to reach the private adapter and handler.
     */
    public static BluetoothAdapter getBluetoothAdapter(PaymentActivity paymentActivity) {
        return paymentActivity.bluetoothAdapter;
    }

    public static Handler getHandler(PaymentActivity paymentActivity) {
        return paymentActivity.handler;
    }

    /**
     * The Bluetooth check runs only while the state is still CP_BIZ_NONE, the value onCreate sets;
     * in later states this call does nothing.
     */
    @Override
    public void onDone() {
        if (bizState == CpBizState.CP_BIZ_NONE) {
            checkBluetoothState();
        }
    }

    /**
     * Same teardown as onNext; only the log text differs.
     */
    @Override
    public void onPrevious() {
        Cat.t("CLIENT_BIZ").d(" onReleaseDeviceViewFail:");
        LogCat.t("CLIENT_BIZ").d(" onReleaseDeviceViewFail:");
        dismissLoading();
        SdkManager.release();
        finish();
    }

    @Override
    public void onNext() {
        Cat.t("CLIENT_BIZ").d(" onReleaseDeviceViewSuccess:");
        LogCat.t("CLIENT_BIZ").d(" onReleaseDeviceViewSuccess:");
        dismissLoading();
        SdkManager.release();
        finish();
    }

    public int getContainerId() {
        return R.id.payment_container;
    }

    /**
     * Shares the dialog with showLoading, but always sets the default loading text.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder().context(this).build();
        }
        loadingDialog.show();
        loadingDialog.updateMessage(R.string.bill99_dialog_text_loading);
    }

    /**
     * State fields and the adapter are set before the receiver is registered and the fragment is
     * added, so callbacks see CP_BIZ_NONE and a non-null adapter. Both early exits return before
     * registration, so receiverRegistered stays false and onDestroy skips unregistering. The first
     * check only tests whether any extras exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() == null) {
            showToast(R.string.bill99_data_unexception);
            finish();
            return;
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        bizState = CpBizState.CP_BIZ_NONE;
        bluetoothState = BluetoothState.BLUETOOTH_STATE_UNKNOWN;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            showToast(R.string.bill99_not_support_bluetooth);
            finish();
            return;
        }

        registerBluetoothReceiver();
        // The device info query screen does not keep search history
        showSearchFragment(!(this instanceof QueryDeviceViewViewInfoActivity));
    }

    /**
     * A null token removes every pending message, so a delayed Bluetooth check cannot fire after
     * destroy. A RuntimeException from any step is logged instead of thrown.
     */
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacksAndMessages(null);
            unregisterBluetoothReceiver();
            dismissLoading();
            super.onDestroy();
        } catch (RuntimeException e) {
            LogCat.e(e, "BaseCpActivity onDestroy()");
        }
    }

    @Override
    public void onPause() {
        dismissLoading();
        super.onPause();
    }

    /**
     * Does nothing if no dialog was ever built.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Holds the activity through a SoftReference and checks for null each time, because the
     * activity may be gone by the time the background work or the result runs. doInBackground and
     * onPostExecute pass their work to the two named methods.
     */
    public static class BluetoothEnableTask extends AsyncTask<byte[],byte[],Boolean> {
        private final SoftReference<PaymentActivity> activityRef;

        public BluetoothEnableTask(PaymentActivity paymentActivity) {
            activityRef = new SoftReference<>(paymentActivity);
        }

        /**
         * Returns the value of BluetoothAdapter.enable(). It returns FALSE when the activity or
         * adapter is gone or when enable throws SecurityException.
         */
        public Boolean enableBluetoothInBackground(byte[]... bytes) {
            PaymentActivity paymentActivity = null;
            if (activityRef != null) {
                paymentActivity = activityRef.get();
            }

            if (paymentActivity != null && PaymentActivity.getBluetoothAdapter(paymentActivity) != null) {
                try {
                    return PaymentActivity.getBluetoothAdapter(paymentActivity).enable();
                } catch (SecurityException e) {
                    LogCat.e(e.toString());
                }
            }
            return Boolean.FALSE;
        }

        /**
         * Ignores the result and posts MSG_CHECK_BLUETOOTH 3500 ms later. The handler then reports
         * OFF if the adapter is still disabled.
         */
        public void onBluetoothEnabled(Boolean bluetoothEnabled) {
            super.onPostExecute(bluetoothEnabled);
            PaymentActivity paymentActivity = null;
            if (activityRef != null) {
                paymentActivity = activityRef.get();
            }
            if (paymentActivity != null && PaymentActivity.getHandler(paymentActivity) != null) {
                PaymentActivity.getHandler(paymentActivity).sendEmptyMessageDelayed(MSG_CHECK_BLUETOOTH, 3500);
            }
        }

        @Override
        public Boolean doInBackground(byte[]... bytes) {
            return enableBluetoothInBackground(bytes);
        }

        @Override
        public void onPostExecute(Boolean bluetoothEnabled) {
            onBluetoothEnabled(bluetoothEnabled);
        }
    }
}
