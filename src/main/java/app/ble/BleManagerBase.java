/*
 * Holds the Bluetooth state BleManager shares across its scan, connection and write paths: the
 * context and adapter set by init, the current GATT and device, the discovered services, and the
 * write and notify characteristics chosen in onServicesDiscovered.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.List;

public abstract class BleManagerBase {
  public Context context;
  public BluetoothAdapter adapter;
  public BluetoothGatt gatt;
  public List<BluetoothDevice> devices = null;
  public BluetoothDevice device;
  public List<BluetoothGattService> services;
  public List<BluetoothGattCharacteristic> characteristics;
  public BluetoothGattCharacteristic writeCharacteristic;
  public BluetoothGattCharacteristic notifyCharacteristic;
  public BluetoothManager manager;
}
