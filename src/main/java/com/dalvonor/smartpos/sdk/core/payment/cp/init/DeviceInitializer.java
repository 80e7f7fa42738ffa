/*
 * Initialises the device controller and reports the result through an InitCallback. init calls
 * DeviceControllerService.init synchronously with the given context. It then posts to handler
 * either a success message or a failure message carrying an MPOSException with PORTING_1020.
 * handler is bound to the Looper of the thread that built this object, and it turns each message
 * into onSuccess or onFailure. It also maps a third code to onCompleted.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;

/**
 * DeviceInitializer
 */
public class DeviceInitializer {
    private static final String TAG = "b";
    /**
     * Message codes; only the failure message carries an object, the MPOSException.
     */
    private static final int MSG_INIT_SUCCESS = 200;
    private static final int MSG_INIT_FAILED = 201;
    private static final int MSG_INIT_DONE = 202;

    private final InitCallback callback;

    public DeviceInitializer(InitCallback callback) {
        this.callback = callback;
    }

    public void init(Context context, DeviceInfo2 device) {
        boolean initSuccess = DeviceControllerService.getInstance().init(context);
        Message msg;
        if (!initSuccess) {
            msg = handler.obtainMessage(MSG_INIT_FAILED);
            MPOSException exception = new MPOSException(TAG, PortingResCode.PORTING_1020);
            msg.obj = exception;
        } else {
            msg = handler.obtainMessage(MSG_INIT_SUCCESS);
        }
        // The callback fires on a later turn of the looper, not inside init.
        handler.sendMessage(msg);
    }

    /**
     * Uses the constructing thread's Looper, so the object must be built on a thread that has one;
     * success and failure callbacks run on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_SUCCESS:
                    if (getCallback(DeviceInitializer.this) != null) {
                        getCallback(DeviceInitializer.this).onSuccess();
                    }
                    break;
                case MSG_INIT_FAILED:
                    if (getCallback(DeviceInitializer.this) != null) {
                        getCallback(DeviceInitializer.this).onFailure((MPOSException) msg.obj);
                    }
                    break;
                case MSG_INIT_DONE:
                    if (getCallback(DeviceInitializer.this) != null) {
                        getCallback(DeviceInitializer.this).onCompleted();
                    }
                    break;
            }
        }
    };

    /**
     * Static accessor used by handler; with a null callback every message is dropped without
     * effect.
     */
    public static InitCallback getCallback(DeviceInitializer i) {
        return i.callback;
    }

}
