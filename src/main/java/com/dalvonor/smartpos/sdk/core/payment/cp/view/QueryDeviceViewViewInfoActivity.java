/*
 * Reads device information from a card reader chosen on the inherited search screen. start
 * launches it with a callback key, and initPresenter passes that key to a DeviceInfoTransaction.
 * Choosing a device in onBill shows a connecting dialog, moves to CP_BIZ_CONNECT_DEVICE and starts
 * that transaction. The resulting device info is turned into a message and shown as an alert; an
 * empty message shows a toast, and either error callback tells the search fragment the connection
 * failed. Back sends ResultCode.SDK_CLIENT_1005 to the transaction.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.BluetoothState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.CpBizState;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.DeviceInfoTransaction;

public class QueryDeviceViewViewInfoActivity extends PaymentActivity {

    private DeviceInfoTransaction deviceViewPresenter;

    /**
     * The key travels in the extras, which also satisfies the base onCreate check for non-null
     * extras.
     */
    public static void start(Activity activity, long callbackKey) {
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_KEY_CALLBACK_KEY", callbackKey);
        Intent intent = new Intent(activity, QueryDeviceViewViewInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void initPresenter() {
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            // A missing key falls back to 0.
            long callbackKey = extras.getLong("INTENT_KEY_CALLBACK_KEY", 0);
            deviceViewPresenter = new DeviceInfoTransaction(this, callbackKey);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate adds the search fragment with save-history false for this class. It may
        // also finish early, but initPresenter still runs; it leaves the presenter null only when
        // there are no extras.
        super.onCreate(savedInstanceState);
        initPresenter();
        initViews();
    }

    private void initViews() {
    }

    @Override
    public void onError(MPOSException exception) {
        super.onError(exception);
        dismissLoading();
        if (searchFragment != null) {
            searchFragment.showConnectFailed();
        }
    }

    @Override
    public void onDeviceInfo(DeviceInfoData deviceInfoData) {
        super.onDeviceInfo(deviceInfoData);
        if (deviceViewPresenter != null) {
            // TextUtils.isEmpty treats both null and "" as failure.
            String message = deviceViewPresenter.buildDeviceInfoMessage(deviceInfoData);
            if (TextUtils.isEmpty(message)) {
                dismissLoading();
                showToast(R.string.bill99_activity_get_device_info_exception);
            } else {
                deviceViewPresenter.showAlertOnView(message, this);
            }
        }
    }

    @Override
    public void onBill(DeviceInfo2 deviceInfo2) {
        super.onBill(deviceInfo2);
        // The device name fills the format placeholder. setBizState then sets the connecting title
        // and keeps the left button visible.
        showLoading(String.format(getResources().getString(R.string.bill99_dialog_loading_connecting), deviceInfo2.name));
        setBizState(CpBizState.CP_BIZ_CONNECT_DEVICE);
        if (deviceViewPresenter != null) {
            deviceViewPresenter.initWithParams(deviceInfo2, this);
        }
    }

    @Override
    public void onBluetoothStateChanged(BluetoothState bluetoothState) {
        int resId = 0;

        // Only in CP_BIZ_NONE does Bluetooth coming on start the search directly, and going off
        // shows a failure toast. In the two search states any change sets the title. Later states
        // ignore Bluetooth changes.
        switch (bizState) {
            case CP_BIZ_NONE:
                switch (bluetoothState) {
                    case BLUETOOTH_STATE_ON:
                        enableSearchFragment();
                        return;
                    case BLUETOOTH_STATE_OFF:
                        resId = R.string.bill99_open_bluetooth_fail_tip;
                        showToast(resId);
                        break;
                }
                return;
            case CP_BIZ_SEARCH_DEVICE:
                resId = R.string.bill99_select_pos;
                break;
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
                resId = R.string.bill99_connect_pos;
                break;
            default:
                return;
        }
        setTitleText(resId);
    }

    @Override
    public void onDeviceError(MPOSException exception) {
        super.onDeviceError(exception);
        dismissLoading();
        if (searchFragment != null) {
            searchFragment.showConnectFailed();
        }
    }

    /**
     * The base version is empty. The presenter is null when the activity was launched without
     * extras.
     */
    @Override
    public void onNavigateBack() {
        super.onNavigateBack();
        if (deviceViewPresenter != null) {
            deviceViewPresenter.handleResultCode(ResultCode.SDK_CLIENT_1005, this);
        }
    }

    @Override
    public void onLeftButtonClick() {
        // In the four connection states the left button restarts the search with false. In any
        // other state it does nothing.
        switch (bizState) {
            case CP_BIZ_NONE:
            case CP_BIZ_SEARCH_DEVICE:
            case CP_BIZ_SHOW_SEARCH_DEVICE_RESULT:
            case CP_BIZ_CONNECT_DEVICE:
                if (searchFragment != null) {
                    searchFragment.startSearch(false);
                }
        }
    }

    /**
     * Behaves as the base class: the Bluetooth check runs only in CP_BIZ_NONE.
     */
    @Override
    public void onDone() {
        super.onDone();
    }
}
