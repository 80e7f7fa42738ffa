/*
 * Binds to a remote task service and sends UART commands through it, with results coming back
 * through a Binder callback. bind starts the connection; onServiceConnected stores the proxy and
 * watches for the remote process dying, and the death handler clears the proxy and binds again.
 * sendToUart raises power outputs before a send, and the callback turns them off when any message
 * comes back. A send made while unbound, or before the proxy arrives, reports "timeout" to the
 * callback.
 */
package app.uart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.ble.BleLog;

import app.hardware.PowerControlProxy;

import app.pos.bridge.SdkBase;

import app.taskservice.TaskCallback;
import app.taskservice.TaskService;

public class UartClient {
    public String logTag = "UartAidl";

    public interface UartCallback {
        void onData(String json);
    }

    /**
     * Holds only the result of bindService: true means binding was requested, not that the proxy
     * has arrived, which is why sendToUart also checks uartService.
     */
    public boolean bound;

    public TaskService uartService;
    public PowerControlProxy powerControl;
    public Intent serviceIntent;

    public UartCallback callback;
    public Context context;

    public ServiceConnection connection = new ServiceConnection() {
        /**
         * aidl远程服务连接成功回调（已经成功连接到TaskService）
         * @param name
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            uartService = TaskService.Stub.asInterface(service);
            BleLog.info(logTag,"binderDied: 连接成功");

            // 监听SDK进程
            try {
                // The death link lets binderDied rebind after the remote process dies.
                service.linkToDeath(deathRecipient, 0);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        /**
         * aidl远程服务连接断开回调（与TaskService断开连接）
         * @param name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            BleLog.info(logTag,"binderDied: 连接断开了");
        }
    };


    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {

            // Relies on serviceIntent and context from bind; clearing the proxy makes sends report
            // timeout until onServiceConnected stores a new one.
            if (uartService == null) {
                return;
            }
            BleLog.error(logTag,"binderDied: binder断开了");
            uartService.asBinder().unlinkToDeath(deathRecipient, 0);

            uartService = null;
            serviceIntent.setPackage("smit.sdk.service");
            serviceIntent.setAction("smit.sdk.service");
            powerControl = PowerControlProxy.getInstance();

            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        }
    };

    public TaskCallback taskCallback = new TaskCallback.Stub() {
        @Override
        public void onMessage(String methodId, String jsonResult) {

            try {
                // Any returned message first switches all outputs off and registers this callback
                // again, even when the method id does not match.
                powerControl.turnOff();
                uartService.registerCallback(taskCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Only messages tagged with SdkBase.version reach the app callback; others are dropped
            // after the power reset.
            if (methodId.equals(SdkBase.version)) {
                callback.onData(jsonResult);
            }
        }
    };

    /**
     * set callback
     * @param c call back
     */
    public void setCallback(UartCallback c) {
        callback = c;
    }

    /**
     * 通过uart发送数据
     * @param data send data
     */
    public void sendToUart(String data) {
        BleLog.error(logTag, "send data to uart： " + data);
        if (bound) {

            String method = SdkBase.version;
            String methodid;
            // Characters 8 to 11 are compared with db08, ignoring case, so data must be at least
            // 12 characters long or substring throws; a match raises only the second PMIC line and
            // tags the call "isCancle".
            if (data.substring(8,12).equalsIgnoreCase("db08")) {//取消命令
                BleLog.error(logTag, "Cancle Cancle Cancle Cancle");
                powerControl.setPmicTwo(true);
                methodid = "isCancle";
            } else {
                // Buzzer commands skip the power-up.
                if (!data.contains("Buzzer")){
                    powerControl.setPmicTwo(true);
                    powerControl.setPmicOne(true);
                }
                methodid = "";
            }
            try {
                if (uartService != null) {
                    uartService.send(method, data, methodid, taskCallback);
                } else {
                    callback.onData("timeout");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed transaction brings no reply to turn the outputs off, so they are
                // switched off here before timeout is reported.
                powerControl.turnOff();
                callback.onData("timeout");
            }
        } else {
            callback.onData("timeout");
        }
    }

    /**
     * bind service
     * @param context context
     */
    public void bind(Context context) {
        serviceIntent = new Intent();
        this.context = context;
        serviceIntent.setPackage("smit.sdk.service");
        serviceIntent.setAction("smit.sdk.service");
        powerControl = PowerControlProxy.getInstance();

        bound = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    // 断开连接
    /**
     * unbind service
     * @param context context
     */
    public void unbind(Context context) {
        if (bound) {

            BleLog.info(logTag,"binderDied: 333binder断开了");
            if (uartService != null) {
                uartService.asBinder().unlinkToDeath(deathRecipient, 0);
            }

            // The death link is removed before unbinding, so binderDied does not rebind after a
            // deliberate unbind.
            this.context.unbindService(connection);
            bound = false;
        }
    }
}
