/*
 * Lists nearby Bluetooth card-payment devices, lets the user pick one, and hands the pick to a
 * DeviceSearchController for checking. Results arrive as single devices through onBill and as full
 * lists through onBillList. Both paths keep only names that DeviceConfig.isKnownDevice accepts
 * before the adapter shows them. A SearchDeviceStatus field tracks the screen state, and each
 * change is reported to the CpBillDetailCallback listener and refreshes visibility. Once the view
 * exists with Bluetooth on, startSearch either reconnects straight to the last saved device or
 * starts a fresh search.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;
import com.dalvonor.smartpos.sdk.basic.widget.CustomDialog;
import com.dalvonor.smartpos.sdk.core.base.ui.LoadingFragment;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.SearchDeviceStatus;
import com.dalvonor.smartpos.sdk.core.payment.cp.pay.DeviceSearchController;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.adapter.DeviceListAdapter;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpBillDetailCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpBillListCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpErrorCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻找设备
 */
public class SearchDeviceFragment extends LoadingFragment implements CpErrorCallback,CpBillListCallback {

    private DeviceSearchController presenter;

    private DeviceListAdapter adapter;

    private ViewGroup resultLayout;

    private TextView connectFailTv;

    private static final String TAG = "SearchDeviceFragmentFragment";

    private CpBillDetailCallback listener;

    /**
     * Registered in onCreate and unregistered in onDestroy; each ACTION_FOUND device with a usable
     * name is passed to the controller.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // getName can return null, and TextUtils.isEmpty treats null like an empty name,
                // so unnamed devices are dropped here.
                String deviceName = bluetoothDevice.getName();

                if (!TextUtils.isEmpty(deviceName)) {
                    // obtainPresenter creates the controller lazily, so the receiver can reach it
                    // even before the view has been built.
                    obtainPresenter().onDeviceFound(bluetoothDevice);
                }
            }
        }
    };

    /**
     * 选择的cp设备
     */
    private DeviceInfo2 selectedDevice;


    /**
     * 扫描到的所有信用卡设备
     */
    private List<DeviceInfo2> foundDevices;

    /**
     * 蓝牙连接失败对话框
     */
    private CustomDialog connectFailDialog;

    /**
     * Read from the fragment arguments in onCreate; when true, startSearch tries the saved device
     * first and keeps the current list instead of clearing it.
     */
    private boolean autoConnect;

    private ListView deviceListView;

    private CpErrorCallback callback;


    /**
     * Set to NONE by resetStatus in onCreateView and changed afterwards only through
     * setSearchStatus.
     */
    private SearchDeviceStatus searchStatus;

    public SearchDeviceFragment() {
    }

    public static SearchDeviceFragment newInstance() {
        SearchDeviceFragment searchDeviceFragment = new SearchDeviceFragment();
        return searchDeviceFragment;
    }

    // init view
    private void initViews(View contentView) {
        resultLayout = (ViewGroup) contentView.findViewById(R.id.search_devices_result_ll);
        deviceListView = (ListView) contentView.findViewById(R.id.lv_bluetooth_device);
        adapter = new DeviceListAdapter(getContext());
        deviceListView.setAdapter(adapter);
        connectFailTv = (TextView) contentView.findViewById(R.id.device_connected_fail_tv);
        connectFailTv.setVisibility(View.GONE);

    }

    /**
     * update search status
     * @param newStatus
     */
    private void setSearchStatus(SearchDeviceStatus newStatus) {
        // Only real transitions notify the listener and refresh views, e.g. SEARCHING followed by
        // SEARCHING again does nothing.
        if (searchStatus != newStatus) {
            searchStatus = newStatus;
            if (listener != null) {
                listener.onBillDetail(searchStatus);
            }
            refreshVisibility();
        }
    }

    private void resetStatus() {
        // Assigns directly rather than through setSearchStatus, so the listener is not told about
        // this reset.
        searchStatus = SearchDeviceStatus.SEARCH_DEVICE_STATUS_NONE;
    }

    // 绑定监听
    private void bindListeners() {
        // Kept in a field so the anonymous click listener below can pass the fragment as the
        // check's error callback.
        callback = this;

        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The search is stopped first. The chosen address is then stored both globally in
                // DeviceConfig and in the adapter, so its row shows as checked after the refresh.
                obtainPresenter().stopSearch();
                selectedDevice = adapter.getDevice(i);
                // 保存选中设备的地址
                DeviceConfig.selectedAddress = selectedDevice.address;
                adapter.setSelectedAddress(selectedDevice.address);
                adapter.notifyDataSetChanged();
                setSearchStatus(SearchDeviceStatus.SEARCH_DEVICE_STATUS_CHECK_RESULT);
                // start check
                obtainPresenter().checkDevice(selectedDevice, callback);
            }
        });
    }

    /**
     * Every path (receiver, item click, lifecycle, startSearch) goes through here and shares one
     * controller instance.
     */
    private synchronized DeviceSearchController obtainPresenter() {
        if (presenter == null) {
            presenter = new DeviceSearchController(this);
        }
        return presenter;
    }

    /**
     * Skips view updates once the fragment is detached; each listed status shows the result list
     * and hides the failure text that showConnectFailed displays.
     */
    private void refreshVisibility() {
        if (isAdded()) {
            switch (searchStatus) {
                case SEARCH_DEVICE_STATUS_NONE:
                case SEARCH_DEVICE_STATUS_SEARCHING:
                case SEARCH_DEVICE_STATUS_SHOW_RESULT:
                case SEARCH_DEVICE_STATUS_CHECK_RESULT:
                    if (resultLayout != null) {
                        resultLayout.setVisibility(View.VISIBLE);
                    }
                    if (connectFailTv != null) {
                        connectFailTv.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(MPOSException exception) {
        // Only the loading indicator is hidden; status, selection and list stay as they were.
        hideLoading();
    }

    @Override
    public void onBill(DeviceInfo2 device) {
        if (device == null) {
            return;
        }
        // Unknown names return before hideLoading, so the loading indicator stays up for them.
        if (!DeviceConfig.isKnownDevice(device.name)) {
            return;
        }

        hideLoading();

        // Duplicates are ignored by the adapter. The list view is made visible only if an earlier
        // onBillList left entries in foundDevices; otherwise the row is added but the view keeps
        // its current visibility.
        this.adapter.addDevice(device);
        if (deviceListView != null && foundDevices != null && foundDevices.size() > 0) {
            if(View.GONE == deviceListView.getVisibility()) {
                deviceListView.setVisibility(View.VISIBLE);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 设置扫描界面状态监听器
     * @param listener
     */
    public void setListener(CpBillDetailCallback listener) {
        this.listener = listener;
    }

    /**
     * 蓝牙设备查询回调
     * @param devices
     */
    @Override
    public void onBillList(List<DeviceInfo2> devices) {
        hideLoading();
        setSearchStatus(SearchDeviceStatus.SEARCH_DEVICE_STATUS_SHOW_RESULT);
        // Rebuilt on every call with known devices only, e.g. three reported devices of which one
        // has a known name leave a one-entry list.
        this.foundDevices = new ArrayList<DeviceInfo2>(){};
        if (devices != null && devices.size() > 0) {
            for (DeviceInfo2 device : devices) {
                if (DeviceConfig.isKnownDevice(device.name)) {
                    this.foundDevices.add(device);
                }
            }
        }
        if (foundDevices != null && foundDevices.size() > 0) {
            if (deviceListView != null && View.GONE == deviceListView.getVisibility()) {
                deviceListView.setVisibility(View.VISIBLE);
            }
        }
        // The adapter copies these entries into its own list, replacing whatever single devices
        // onBill added before.
        adapter.setDevices(foundDevices);
        adapter.notifyDataSetChanged();
    }

    /**
     * 开始搜索蓝牙pos
     */
    public void startSearch(boolean autoConnect) {
        if (getContext() != null) {
            // The saved device is looked up under merchant id + terminal id + a fixed suffix, so
            // each merchant/terminal pair remembers its own device; a missing value reads as "".
            String address = PrefsUtils.getString(getContext(), PaymentConfig.getMerchantId(getContext()) + PaymentConfig.getTerminalId(getContext()) + "lastConnectedDeviceAddress", "");
            String name = PrefsUtils.getString(getContext(), PaymentConfig.getMerchantId(getContext()) + PaymentConfig.getTerminalId(getContext()) + "lastConnectedDeviceName", "");

            // Replaced even when no reconnect follows, so showConnectFailed and onFinish use these
            // saved values until a list item is clicked.
            selectedDevice = new DeviceInfo2();
            selectedDevice.name = name;
            selectedDevice.address = address;

            // A direct reconnect needs a saved address, a saved name and autoConnect; it skips the
            // search entirely.
            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name) && autoConnect) {
                // 自动直接连接
                if (getActivity() != null) {
                    showLoading(String.format(getActivity().getResources().getString(R.string.bill99_dialog_loading_connecting), name));
                }
                setSearchStatus(SearchDeviceStatus.SEARCH_DEVICE_STATUS_CHECK_RESULT);
                obtainPresenter().checkDevice(selectedDevice, this);
                return;
            }
        }

        if (getContext() != null) {
            showLoading(getContext().getResources().getString(R.string.bill99_dialog_loading_finding));
        }

        // With autoConnect true but nothing saved, the running search and the current list are
        // kept; otherwise both are reset before searching again.
        if (!autoConnect) {
            obtainPresenter().stopSearch();
            if (adapter != null) {
                adapter.clearDevices();
                adapter.notifyDataSetChanged();
            }
        }
        setSearchStatus(SearchDeviceStatus.SEARCH_DEVICE_STATUS_SEARCHING);
        // A false result is handled as a failed start: a toast if Bluetooth is off, otherwise the
        // failure dialog, plus PORTING_1003 sent to the listener.
        boolean result = obtainPresenter().startSearch(8000);

        if (!result) {
            hideLoading();

            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                showToast(R.string.bill99_open_bluetooth_fail_tip);
            } else {
                showConnectFailDialog();
            }

            if (listener != null) {
                listener.onError(new MPOSException(TAG, PortingResCode.PORTING_1003));
            }
        }
    }

    /**
     * Needs selectedDevice to be set, by startSearch or a click, because its name is formatted
     * into the message that replaces the result list.
     */
    public void showConnectFailed(){
        if(connectFailTv != null && getContext() != null) {
            connectFailTv.setText(String.format(getContext().getResources().getString(R.string.bill99_connecting_fail_tips), selectedDevice.name));
            connectFailTv.setVisibility(View.VISIBLE);
            if(resultLayout != null) {
                resultLayout.setVisibility(View.GONE);
            }
            clearDeviceList();
        }

    }

    @Override
    public void onFinish() {
        hideLoading();
        // The checked device is handed on only while the fragment is still attached to an
        // activity.
        if (listener != null && getActivity() != null) {
            listener.onBill(selectedDevice);
        }
    }

    public void clearDeviceList(){
        if(deviceListView != null) {
            // With foundDevices null, later onBill calls do not re-show the list until onBillList
            // fills it again.
            foundDevices = null;
            deviceListView.setClickable(false);
            deviceListView.setVisibility(View.GONE);
        }
    }

    /**
     * 提示连接蓝牙失败
     */
    private void showConnectFailDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Built once and reused on later failures; its only button just dismisses it.
            if (connectFailDialog == null) {
                connectFailDialog = new CustomDialog.Builder(getActivity()).setMessage(R.string.bill99_connecting_fail_tips1)
                        .setPositiveButton(R.string.bill99_dialog_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false)
                        .create();
            }
            connectFailDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate runs; a missing key reads as false.
        autoConnect = getArguments().getBoolean(PaymentActivity.saveHistoryKey);
        if (getContext() != null) {
            getContext().registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.bill99_fragment_cp_search_device, container, false);

        initViews(contentView);
        resetStatus();
        bindListeners();

        return contentView;
    }

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With Bluetooth off no search starts and the listener gets onDone instead.
        if (obtainPresenter().isBluetoothEnabled()) {
            startSearch(autoConnect);
        } else {
            if (listener != null) {
                listener.onDone();
            }
        }
    }
}
