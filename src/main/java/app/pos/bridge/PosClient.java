/*
 * Front end of the POS SDK. The constructor reads optional settings from a JSON string, resolves
 * the communication mode, and picks the Terminal implementation. For one model in mode 2 that
 * implementation is loaded by reflection; in all other cases it is a PosTerminal. Almost every
 * Terminal method, including listener registration, simply forwards to that delegate. Scanning,
 * debug logging and the location permission request are handled here directly.
 */
package app.pos.bridge;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

import org.json.JSONObject;

import app.ble.BleLog;
import app.ble.BleManager;
import app.device.DeviceModel;

public class PosClient extends SdkBase implements Terminal {
    public interface Listener {
        /** Called when a response/event is received from the POS. */
        void onResponse(int cmdId, Object payload);

        /** Called when an error occurs. */
        void onError(int cmdId, String message);

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnect(BluetoothDevice device);

        void onScanFinished(List<BluetoothDevice> devices);

        void onFoundDevice(List<BluetoothDevice> bluetoothDeviceList, BluetoothDevice device);
    }

    public interface ScanCallback2 {
        void onDeviceFound(BluetoothDevice bluetoothDevice, short s);
    }

    public Terminal delegate;
    public Context appContext;

    public PosClient(Context ctx, String jsonConfig) {
        BleLog.info("Smit", "SDK VERSION: 2.2.0, Model: " + DeviceModel.getModel());
        this.appContext = ctx.getApplicationContext();

        // These defaults apply to any key missing from the JSON.
        int communication_mode = 3;
        int customer_id = 3;
        int vid = 10719;
        int authType = 0;
        // If the JSON is malformed or a value is not an int, the exception is printed. Keys read
        // before the failure keep their values and the rest keep their defaults.
        try {
            JSONObject jsonObject = new JSONObject(jsonConfig);

            if (jsonObject.has("communication_mode")) {
                communication_mode = jsonObject.getInt("communication_mode");
            }
            if (jsonObject.has("customer_id")) {
                customer_id = jsonObject.getInt("customer_id");
            }
            if (jsonObject.has("authType")) {
                authType = jsonObject.getInt("authType");
            }

            if (jsonObject.has("vid")) {
                vid = jsonObject.getInt("vid");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Mode 3 means "auto": pick 2 on the supported built-in models, 0 otherwise
        if (communication_mode == 3) {
            if (DeviceModel.isSm40a() || DeviceModel.isBuiltInModel() || DeviceModel.isEmbeddedModel()) {
                communication_mode = 2;
            } else {
                communication_mode = 0;
            }
        }

        if (DeviceModel.isSm40a() && communication_mode == 2) {
            try {
                // The class is looked up by name and must have a constructor taking a Context. If
                // the load fails, the exception is printed and delegate stays null.
                Class<?> clazz = Class.forName("smit.app.lib.Sm40Pos");
                Object pos = clazz.getDeclaredConstructor(Context.class).newInstance(this.appContext);
                this.delegate = (Terminal) pos;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The resolved mode is passed on, so the value 3 never reaches PosTerminal.
            this.delegate = new PosTerminal(this.appContext, communication_mode, customer_id, authType, vid);
        }
    }


    @Override
    public void send(String data) {
        delegate.send(data);
    }

    @Override
    public void connect(String address) {
        delegate.connect(address);
    }

    /** Returns current connection status as believed by the underlying terminal. */
    public boolean isConnected() {
        return delegate.isConnected();
    }


    @Override
    public void sendCommand(int commandId, String json) {
        delegate.sendCommand(commandId, json);
    }


    @Override
    public void setListener(Listener listener) {
        // The listener is handed to the delegate and not kept in this object.
        this.delegate.setListener(listener);
    }

    @Override
    public boolean disconnect() {
        return delegate.disconnect();
    }

    /** Scans for BLE readers; they are reported to the listener (onFoundDevice, onScanFinished). */
    public void startScan() {
        // Scanning goes through the BleManager singleton and not through the delegate.
        BleManager.getInstance().startScanning();
    }

    public void enableDebug() {
        // This is a static flag, so it turns on debug output for all BleLog callers.
        BleLog.debugEnabled = true;
    }


    @Override
    public String query(int commandId, String data) {

        // The delegate's result is returned unchanged.
        String retString = delegate.query(commandId, data);


        return retString;
    }

    public void requestLocationPermission(Activity parentActivity, int requestCode, String reason) {
        // 0 is PackageManager.PERMISSION_GRANTED, so the request is made only when coarse location
        // has not been granted.
        if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_COARSE_LOCATION") != 0) {

            ActivityCompat.requestPermissions(parentActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, requestCode);
            // The rationale toast is shown after the request is made, and only when the system
            // reports that a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, "android.permission.ACCESS_COARSE_LOCATION")) {
                Toast.makeText(parentActivity, reason, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        delegate.stop();
    }


}
