/*
 * Stand-in (test host): a Robolectric shadow of android.bluetooth.BluetoothDevice whose RFCOMM
 * sockets and GATT links lead to the card-reader stand-in registered for the device's address
 * (BluetoothReader).
 * Each socket is a fresh ShadowBluetoothSocket, so a reader can be connected again after a close.
 * Tests enable it with @Config(shadows = ReaderBluetoothDevice.class).
 */
package standin.reader;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ReaderBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        BluetoothReader.attach(device.getAddress(), socket);
        return socket;
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return createRfcommSocketToServiceRecord(uuid);
    }

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        BluetoothReader.attach(device.getAddress(), gatt);
        return gatt;
    }
}
