/*
 * Connects to a card reader over Bluetooth and reports the result through a DeviceConnectCallback.
 * connect first checks that a Bluetooth adapter exists and is enabled. If so, it asks
 * DeviceControllerService to connect to device.address; otherwise it fails with PORTING_1003.
 * Every outcome, that failure included, is posted as a message to handler, whose handleMessage
 * calls onSuccess with the DeviceInfoData or onConnectFailure with the MPOSException on the
 * handler's thread.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.connect;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.deviceinfo.DeviceInfoMapper;

/**
 * DeviceConnector
 */
public class DeviceConnector{
    /**
     * Message codes for handler; obj holds a DeviceInfoData on success and an MPOSException on
     * failure.
     */
    private final static int MSG_CONNECT_SUCCESS = 200;
    private final static int MSG_CONNECT_FAILED = 201;

    private final DeviceConnectCallback callback;

    public DeviceConnector(DeviceConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * 连接设备
     *
     * @param device 传入参数
     */
    public void connect(DeviceInfo2 device) {
        // getDefaultAdapter returns null on hardware without Bluetooth, which the next line treats
        // the same as disabled.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = (adapter != null) && adapter.isEnabled();
        if (enabled) {
            // device is only dereferenced in this branch, so a null device fails only when
            // Bluetooth is on.
            DeviceControllerService.getInstance().connectDevice(device.address, new ConnectDeviceListener() {
                @Override
                public void connectFailed(MPOSException exception) {
                    Message networkFailed = handler.obtainMessage(MSG_CONNECT_FAILED);
                    networkFailed.obj = exception;
                    handler.sendMessage(networkFailed);
                }

                @Override
                public void connectSuccess() {
                    // Device details are read inside the listener, right after the link is up,
                    // before the message is posted.
                    DeviceInfoData deviceInfo = DeviceInfoMapper.getDeviceInfoData();
                    Message message = handler.obtainMessage(MSG_CONNECT_SUCCESS);
                    message.obj = deviceInfo;
                    handler.sendMessage(message);
                }
            });
        } else {
            Message message = handler.obtainMessage(MSG_CONNECT_FAILED);
            MPOSException exception = new MPOSException("samplepay",
                    PortingResCode.PORTING_1003);
            message.obj = exception;
            handler.sendMessage(message);
        }

    }

    /**
     * Bound at construction to the constructing thread's Looper, so a DeviceConnector must be
     * created on a thread that has one; callbacks then run on that thread whichever thread the
     * listener reports from.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CONNECT_SUCCESS:
                    if ((getCallback(DeviceConnector.this) != null)) {
                        getCallback(DeviceConnector.this).onSuccess((DeviceInfoData) msg.obj);
                    }
                    break;
                case MSG_CONNECT_FAILED:
                    if (getCallback(DeviceConnector.this) != null) {
                        getCallback(DeviceConnector.this).onConnectFailure((MPOSException) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Static accessor used by handler to reach the callback; if the callback is null, both
     * outcomes are silently dropped.
     */
    public static DeviceConnectCallback getCallback(DeviceConnector c) {
        return c.callback;
    }
}
