/*
 * Byte-oriented BLE listener. BleManager.initialize wraps one in a BleCallback and forwards to it:
 * devices found (with a null scan record), rssi narrowed to short, and connect, disconnect and
 * scan-finished events.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleExtendedCallback {
  public void onDeviceFoundWithRecord(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] scanRecord);

  public void onDataReceivedFrom(byte[] value, BluetoothDevice device);

  public void onRssiChanged(BluetoothDevice device, short rssi);

  public void onStateChanged(int state, boolean enabled, boolean scanning, List<BluetoothDevice> devices);

  public void onError(int reason, String detail);

  public void onDeviceConnected(BluetoothDevice device);

  public void onDeviceDisconnected(BluetoothDevice device);

  public void onScanFinished(List<BluetoothDevice> devices);
}
