/*
 * Releases the device through DeviceControllerService and reports the result to a ReleaseCallback.
 * The device listener posts a success or failure message to a Handler bound to the constructing
 * thread's Looper. So callback methods run on that thread, not on whichever thread the device
 * reports from.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.release;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.device.ReleaseDeviceListener;

public class ReleaseManager {

    private final ReleaseCallback listener;

    private static final int SUCCESS_WHAT = 200;

    private static final int FAIL_WHAT = 201;

    /**
     * Built with Looper.myLooper() during construction, so a ReleaseManager must be created on a
     * thread that has a Looper; with a null callback both messages are dropped.
     */
    public Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case SUCCESS_WHAT:
                    if(listener != null){
                        listener.onSuccess();
                    }
                    break;
                case FAIL_WHAT:
                    if(listener != null){
                        listener.onFail();
                    }
                    break;
            }
        }
    };

    public ReleaseManager(ReleaseCallback callback){
        this.listener = callback;
    }

    public static ReleaseCallback getListener(ReleaseManager releaseManager) {
        return releaseManager.listener;
    }

    public void releaseDevice(boolean stopDeviceManager, boolean releaseActivityContext){
        // Both flags pass through unchanged; each outcome is only queued here and is delivered
        // later by handleMessage.
        DeviceControllerService.getInstance().releaseDevice(stopDeviceManager, releaseActivityContext, new ReleaseDeviceListener() {
            @Override
            public void onReleaseDeviceFail() {
                Message message = handler.obtainMessage( FAIL_WHAT);
                handler.sendMessage(message);
            }

            @Override
            public void onReleaseDeviceSuccess() {
                Message message = handler.obtainMessage( SUCCESS_WHAT);
                handler.sendMessage(message);
            }
        });
    }
}
