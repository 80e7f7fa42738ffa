/*
 * Listener that BleManager calls with scan, connection, write, notification-setup, rssi and
 * incoming-data events. Data and write results arrive as hex text, and a failed connection arrives
 * as onConnected(null).
 */
package app.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleCallback {
  public void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice device, int rssi);

  public void onScanFinished(List<BluetoothDevice> devices);

  public void onWriteResult(String value);

  public void onNotificationSet(boolean success);

  public void onDataReceived(String value, BluetoothDevice device);

  public void onRssiRead(BluetoothDevice device, int rssi);

  public void onConnected(BluetoothDevice device);

  public void onDeviceDisconnect(BluetoothDevice device);
}
