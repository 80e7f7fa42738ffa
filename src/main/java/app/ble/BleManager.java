/*
 * Drives one BLE link through a singleton manager: it scans for devices, connects over GATT, finds
 * the write and notify characteristics, enables notifications and sends payloads split into
 * packets. Most platform callbacks are turned into Handler messages keyed by small what codes, so
 * BleCallback methods mostly run on the thread whose Looper the Handler took. init must run before
 * scanning or connecting, because it sets the context, the adapter and the device list. The
 * notificationEnabled flag becomes true only after notification setup succeeds, and it gates both
 * send and connect. The gatt, device and characteristics live in BleManagerBase fields shared by
 * every path.
 */
package app.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.pos.bridge.HexUtil;

public class BleManager extends BleManagerBase {
  /**
   * Milliseconds a scan runs before stopLeScanTask or stopScanTask21 stops it and onScanFinished
   * fires.
   */
  public long scanPeriod = 10000;
  /**
   * Milliseconds used twice: as the delay of connectTimeoutTask, and as the window after
   * lastConnectTime in which a failed connection state triggers a fresh connectGatt instead of a
   * failure report.
   */
  public long connectTimeout = 15000;
  /**
   * Delay before writeRetryTask resends pendingWrite. If needsLongWrite keeps the task posted, an
   * unanswered payload is retried at 2000, 4000 and 6000 ms and reported as failed at 8000 ms.
   */
  public long writeRetryDelay = 2000;
  public boolean autoConnect = false;
  public boolean scanning = false;
  public boolean supportsBle = true;
  /**
   * Becomes true only when handleNotificationResult(true) is handled. While it is false, send
   * refuses to write; while it is true, connect refuses to start.
   */
  public boolean notificationEnabled = false;
  /**
   * Wall-clock millis of the last connect call. disconnect sets it to zero so that the
   * elapsed-time checks in gattCallback exceed connectTimeout and stop reconnecting.
   */
  public long lastConnectTime = 0;

  public BleCallback callback = null;

  /**
   * Unsent remainder of a payload longer than packetLength; onCharacteristicWrite writes it after
   * each successful chunk.
   */
  public byte[] pendingBytes = null;
  /**
   * Whole payload from the latest send, kept so that writeRetryTask can resend it.
   */
  public byte[] pendingWrite = null;
  /**
   * Number of resends made by writeRetryTask. It is reset when failure is reported and whenever a
   * notification arrives.
   */
  public int retryCount = 0;
  /**
   * Maximum bytes per characteristic write. init lowers it to 20 when BleUtils.isShortPacketDevice
   * is true, and nothing raises it back.
   */
  public int packetLength = 59;
  /**
   * Set when the last writeData call split its input, so the next successful write callback
   * continues with pendingBytes.
   */
  public boolean longWrite = false;

  /**
   * Cached scan callbacks. The start methods set them to null so a new one is built, and the stop
   * methods must pass the same object the start used.
   */
  public BluetoothAdapter.LeScanCallback leScanCallback = null;
  public ScanCallback scanCallback = null;

  /**
   * Shared instance; release sets it back to null.
   */
  public static BleManager instance = null;

  /**
   * True when a disconnect arrived that disconnect() did not request, or when status 19 was
   * reported.
   */
  public boolean connectionLost = false;
  /**
   * Marks a disconnect requested through disconnect(), or a connection attempt given up after
   * connectTimeout. The next STATE_DISCONNECTED reads it to decide connectionLost, then clears it.
   */
  public boolean userDisconnected = false;
  /**
   * Makes onDeviceDisconnect fire at most once per connect call, even when several disconnect
   * messages arrive.
   */
  public boolean disconnectNotified = false;

  /**
   * Creates the manager on first call. After release, the next call builds a new one, which needs
   * init again.
   */
  public static BleManager getInstance() {
    if (instance == null) {
      instance = new BleManager();
    }
    return instance;
  }

  public boolean isBluetoothEnabled() {
    return this.adapter.isEnabled();
  }

  /**
   * Picks the legacy or the API 21 scanner by SDK level; either one stops the scan instead when
   * one is already running. If Bluetooth is off, it starts the system request-enable activity from
   * the init context and does not scan.
   */
  public void startScanning() {
    if (instance.isBluetoothEnabled()) {
      if (instance != null) {
        if (Build.VERSION.SDK_INT < 21) {
          instance.startLeScan();
        } else {
          instance.startScan21();
        }
      }
    } else {
      Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
      context.startActivity(intent);
    }
  }

  /**
   * Enables notifications on notifyCharacteristic in two stages: the local
   * setCharacteristicNotification call, then, on a new thread, a descriptor write to each of its
   * descriptors. Each descriptor write is retried every 20 ms for up to 1 s while the stack
   * reports it busy; once a write goes through, the descriptor value is polled every 20 ms for up
   * to 1 s. handleNotificationResult(true) is called for each descriptor that passes; if none
   * passes, or there are none, it is called once with false.
   */
  @TargetApi(18)
  public void enableNotifications() {

    // Captured so the worker thread keeps using this connection's object even if the gatt field is
    // cleared meanwhile.
    final BluetoothGatt descriptorGatt = gatt;
    if (descriptorGatt.setCharacteristicNotification(notifyCharacteristic, true) == true) {

      Thread writeThread = new Thread(new Runnable() {
        public void run() {

          boolean bRet = false;
          List<BluetoothGattDescriptor> descriptorList = notifyCharacteristic.getDescriptors();

          if (descriptorList != null && descriptorList.size() > 0) {
            for (BluetoothGattDescriptor descriptor : descriptorList) {

              descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

              // 避免出现底层 写通道尚未空闲, 导致 写描述符失败, 这里等待 1 秒
              long startTime = System.currentTimeMillis();
              while (descriptorGatt.writeDescriptor(descriptor) == false && (System.currentTimeMillis() - startTime) < 1000) {
                BleLog.debug("BluetoothBle", "write descriptor busy");
                try {
                  Thread.sleep(20);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }

              // only check the descriptor if the write went through within 1 s
              if ((System.currentTimeMillis() - startTime) < 1000) {
                BleLog.debug("BluetoothBle", "write descriptor success");

                // 最多遍历 1s, 判断单个 descriptor 是否使能
                startTime = System.currentTimeMillis();
                while ((System.currentTimeMillis() - startTime) < 1000) {
                  if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true) {
                    handleNotificationResult(true);
                    bRet = true;
                    break;
                  }
                  else {
                    try {
                      Thread.sleep(20);
                    } catch (InterruptedException e) {
                      e.printStackTrace();
                    }
                  }
                }
              }
            }

            if (!bRet) {
              handleNotificationResult(false);
            }
          }
          else {
            handleNotificationResult(false);
          }
        }
      });
      writeThread.start();
    }
    else {
      handleNotificationResult(false);
    }
  }

  /**
   * Starts the pre-API 21 scan, or stops it when one is already running. The device list is
   * cleared and a fresh LeScanCallback is built, and stopLeScanTask is rescheduled so the scan
   * ends after scanPeriod, e.g. 10000 ms.
   */
  @TargetApi(18)
  public void startLeScan() {
    if (!scanning) {
      scanCallback = null;
      leScanCallback = null;
      if (devices != null) {
        devices.clear();
      }
      // Removing the task first keeps a single pending stop task.
      handler.removeCallbacks(stopLeScanTask);
      handler.postDelayed(stopLeScanTask, scanPeriod);
      adapter.startLeScan(getLeScanCallback());
      scanning = true;
    } else {
      stopLeScan();
    }
  }

  /**
   * Same toggle as startLeScan, using the BluetoothLeScanner. When the adapter returns no scanner,
   * no scan starts, yet scanning is still set and the stop task still fires after scanPeriod.
   */
  @TargetApi(21)
  public void startScan21() {
    if (!scanning) {
      scanCallback = null;
      leScanCallback = null;
      if (devices != null) {
        devices.clear();
      }
      handler.removeCallbacks(stopScanTask21);
      handler.postDelayed(stopScanTask21, scanPeriod);
      if (adapter.getBluetoothLeScanner() != null) {
        adapter.getBluetoothLeScanner().startScan(getScanCallback());
      }
      scanning = true;
    } else {
      stopScan21();
    }
  }

  /**
   * Requests a disconnect, then closes the GATT at once and drops the singleton. The close follows
   * the disconnect request immediately instead of waiting for the state callback.
   */
  public void release() {
    disconnect();
    if (gatt != null) {
      gatt.close();
      gatt = null;
    }
    BleManager.instance = null;
  }

  /**
   * Must pass the same LeScanCallback the scan started with, which getLeScanCallback returns as
   * long as the cached field is untouched. Posts what=5 so onScanFinished reports the collected
   * devices, whether the timer or a caller stopped the scan.
   */
  @TargetApi(18)
  public void stopLeScan() {
    adapter.stopLeScan(getLeScanCallback());
    handler.removeCallbacks(stopLeScanTask);
    scanning = false;
    Message m = handler.obtainMessage();
    m.what = 5;
    handler.sendMessage(m);
  }

  @TargetApi(21)
  public void stopScan21() {
    if (adapter.getBluetoothLeScanner() != null) {
      adapter.getBluetoothLeScanner().stopScan(getScanCallback());
    }
    handler.removeCallbacks(stopScanTask21);
    scanning = false;
    Message m = handler.obtainMessage();
    m.what = 5;
    handler.sendMessage(m);
  }

  /**
   * Built with the no-argument constructor, so it runs on the Looper of the thread that created
   * this manager, and the callback calls below happen there. When callback is null every message
   * is dropped, including the state updates in cases 1 and 9.
   */
  public Handler handler = new Handler() {
    public void handleMessage(Message m) {
      if (callback != null)
        switch (m.what) {
        // device found during scan
        case 6:
          BluetoothDevice d = (BluetoothDevice) m.obj;
          int rssi = m.arg1;
          // Keeps devices free of duplicates, while every advertisement still reports its rssi.
          if (!devices.contains(d)) {
            devices.add(d);
          }

          callback.onDeviceFound(devices, d, rssi);

          break;
        // scan finished
        case 5:

          callback.onScanFinished(devices);

          break;
        // data received
        case 7:

          // obj holds the notification value as hex text from onCharacteristicChanged; device is
          // the one passed to connect.
          callback.onDataReceived((String) m.obj, device);

          break;
        // write result
        case 3:

          callback.onWriteResult((String) m.obj);

          break;

        // remote rssi read
        case 8:
          // obj is the boxed int from onReadRemoteRssi; the read status is not checked anywhere.
          int rssi1 = (Integer) m.obj;
          callback.onRssiRead(device, rssi1);

          break;

        // connection result
        case 1:
          // handleNotificationResult sends this with true or false, and connectTimeoutTask or an
          // abandoned reconnect sends it with false. On any failure onConnected receives null.
          boolean success = (Boolean) m.obj;
          notificationEnabled = success;
          callback.onConnected(notificationEnabled ? device : null);

          break;

        // notification setup result
        case 4:
          boolean success1 = (Boolean) m.obj;
          callback.onNotificationSet(success1);

          break;

        // disconnected
        case 9:
          notificationEnabled = false;

          // Stops resending a payload to a link that is gone.
          handler.removeCallbacks(writeRetryTask);
          if (disconnectNotified == false) {
            disconnectNotified = true;
            callback.onDeviceDisconnect(device);
          }

          break;

        default:
          break;
        }
    }
  };

  //@formatter:off
  public Runnable stopLeScanTask = new Runnable() {
    public void run() {
      stopLeScan();
    }
  };
  //@formatter:on

  public Runnable stopScanTask21 = new Runnable() {
    public void run() {
      stopScan21();
    }
  };

  /**
   * Writes one chunk of at most packetLength bytes. For 50 bytes with packetLength 20, the first
   * call writes bytes 0–19 and stores 30 in pendingBytes. Each successful onCharacteristicWrite
   * calls back here: the next call writes 20 and keeps 10, and the last writes 10 with longWrite
   * false, which ends the chain. If the stack rejects a write, a thread retries it every 50 ms for
   * up to 500 ms. Returns silently when there is no GATT.
   */
  @TargetApi(18)
  public synchronized void writeData(byte[] value) {
    if (gatt == null) {
     return;
    }
    // Captured so the retry thread keeps writing through the same GATT even if the field changes.
    final BluetoothGatt retryGatt = gatt;

    int length = value.length;
    if (length <= packetLength) {
      longWrite = false;

      // Relies on writeCharacteristic having been set by onServicesDiscovered.
      writeCharacteristic.setValue(value);
      if (retryGatt.writeCharacteristic(writeCharacteristic) == false) {
        Thread writeThread = new Thread(new Runnable() {
          public void run() {
            long startTime = System.currentTimeMillis();
            while (retryGatt.writeCharacteristic(writeCharacteristic) == false && (System.currentTimeMillis() - startTime) < 500) {
              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        });
        writeThread.start();
      }
    } else {
      longWrite = true;

      byte[] headBuffer = Arrays.copyOf(value, packetLength);
      byte[] bodyBuffer = Arrays.copyOfRange(value, packetLength, value.length);
      pendingBytes = bodyBuffer;

      writeCharacteristic.setValue(headBuffer);
      if (retryGatt.writeCharacteristic(writeCharacteristic) == false) {
        Thread writeThread = new Thread(new Runnable() {
          public void run() {
            long startTime = System.currentTimeMillis();
            while (retryGatt.writeCharacteristic(writeCharacteristic) == false && (System.currentTimeMillis() - startTime) < 500) {
              try {
                Thread.sleep(50);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }
        });
        writeThread.start();
      }
    } 
  }

  /**
   * Runs writeRetryDelay after a send whose payload BleUtils.needsLongWrite flags, unless a
   * notification cancels it first. Each run counts a try and resends pendingWrite through send,
   * which posts the task again. The fourth run, or a run with nothing pending, resets the count
   * and reports an empty write result.
   */
  public Runnable writeRetryTask = new Runnable() {
    public void run() {
      retryCount++;

      if (retryCount >= 4 || pendingWrite == null) {
        retryCount = 0;

        Message m = handler.obtainMessage();
        m.what = 3;
        // The empty string is the same failure signal send uses when no link is up.
        m.obj = "";
        handler.sendMessage(m);
      } else {
        BleLog.debug("BluetoothBle", "-------reSend:" + retryCount + "------writeRun:" + HexUtil.bytesToHex(pendingWrite));
        send(pendingWrite);
      }
    }
  };

  /**
   * Entry point for all writes. Without a ready link it reports an empty write result straight to
   * callback on the caller's thread, not through the handler. Otherwise it remembers the payload
   * for resends, arms writeRetryTask when needsLongWrite is true, and hands the bytes to
   * writeData.
   */
  public synchronized void send(byte[] value) {
    BleLog.debug("BluetoothBle", "send:" + HexUtil.bytesToHex(value));

    if (notificationEnabled == false) {
      callback.onWriteResult("");
      return;
    }

    pendingWrite = value;
    byte[] byteAll = pendingWrite;
    if (byteAll == null) {
      BleLog.debug("BluetoothBle", "byteAll is null");
      return;
    }

    if (BleUtils.needsLongWrite(byteAll)) {
      BleLog.debug("BluetoothBle", "start writeRun");
      handler.postDelayed(writeRetryTask, writeRetryDelay);
    }

    writeData(byteAll);
  }

  /**
   * Posted 5000 ms after a connection on API 21 and later; it asks for high connection priority
   * only while a GATT exists.
   */
  public Runnable requestPriorityTask = new Runnable() {
    @TargetApi(21)
    public void run() {
      if (gatt != null) {
        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
      }
    }
  };

  /**
   * Fires connectTimeout ms after connect unless the first connection state change removes it. It
   * tears down the GATT and posts what=1 false, which clears notificationEnabled and calls
   * onConnected(null).
   */
  public Runnable connectTimeoutTask = new Runnable() {
    public void run() {
      if (gatt != null) {
        gatt.disconnect();
        gatt.close();
        gatt = null;
      }

      Message m = handler.obtainMessage();
      m.what = 1;
      m.obj = false;
      handler.sendMessage(m);
    }
  };

  //@formatter:off
  public BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    // With a success status, a connection starts service discovery and a disconnection closes and
    // clears the GATT. Failure statuses tear the GATT down and then, depending on the status,
    // either report a disconnect or retry the connection.
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

      BleLog.debug("BluetoothBle", "onConnectionStateChange: status----" + status);

      // Every state change cancels the connect timeout, so the retries below are bounded only by
      // the elapsed-time checks against lastConnectTime.
      handler.removeCallbacks(connectTimeoutTask);

      if (status == BluetoothGatt.GATT_SUCCESS) {

        if (newState == BluetoothProfile.STATE_CONNECTED) {
          if (Build.VERSION.SDK_INT >= 21) {
            // Gives the new connection 5000 ms before requesting high priority.
            handler.postDelayed(requestPriorityTask, 5000);
          }

          BleLog.debug("BluetoothBle", "onConnectionStateChange: STATE_CONNECTED");

          gatt.discoverServices();

          BleLog.debug("BluetoothBle", "onConnectionStateChange: Connected to GATT server.");
        }
        else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

          BleManager.this.gatt.close();
          BleManager.this.gatt = null;
          // A disconnect that disconnect() asked for does not count as lost; the flag is used up
          // here.
          connectionLost = userDisconnected == true ? false : true;
          userDisconnected = false;

          BleLog.debug("BluetoothBle", "onConnectionStateChange: STATE_DISCONNECTED");

          Message m = handler.obtainMessage();
          m.what = 9;
          m.obj = false;
          handler.sendMessage(m);
        }
      }
      else {
        // Statuses 19, 8 and 12 end the link without a reconnect and report a disconnect.
        // sendEmptyMessage leaves obj null, which case 9 does not read.
        if (status == 19) {
          BleLog.debug("BluetoothBle", "onConnectionStateChange: STATE_LOST");

          connectionLost = true;

          BleManager.this.gatt.disconnect();
          BleManager.this.gatt.close();
          BleManager.this.gatt = null;

          handler.sendEmptyMessage(9);
        }

        // error occurred
        else if (status == 8) {
          BleManager.this.gatt.disconnect();
          BleManager.this.gatt.close();
          BleManager.this.gatt = null;

          handler.sendEmptyMessage(9);
        }
        else if (status == 12) {
          BleManager.this.gatt.disconnect();
          BleManager.this.gatt.close();
          BleManager.this.gatt = null;

          handler.sendEmptyMessage(9);
        }

        // GATT_ERROR (133) or 131
        else if (status == 133 || status == 131) {
          
          BleLog.debug("BluetoothBle", "onConnectionStateChange: " + status);
    
          BleManager.this.gatt.disconnect();
          BleManager.this.gatt.close();
          BleManager.this.gatt = null;

          // retry connecting until the connect timeout has passed
          if ((System.currentTimeMillis() - lastConnectTime) > connectTimeout) {
            // Marks the attempt as given up, so a later disconnected state is not counted as lost.
            userDisconnected = true;

            Message m = handler.obtainMessage();
            m.what = 1;
            m.obj = false;
            handler.sendMessage(m);
          } else {
            // Builds a new GATT for the same device and callback, since the old one was closed
            // above.
            BleManager.this.gatt = device.connectGatt(context, autoConnect, gattCallback);
          }
        }

        // other errors
        else {
          BleManager.this.gatt.disconnect();
          BleManager.this.gatt.close();
          BleManager.this.gatt = null;

          if ((System.currentTimeMillis() - lastConnectTime) > connectTimeout) {
            userDisconnected = true;

            Message m = handler.obtainMessage();
            m.what = 1;
            m.obj = false;
            handler.sendMessage(m);
          } else {
            BleManager.this.gatt = device.connectGatt(context, autoConnect, gattCallback);
          }

        }
      }

      super.onConnectionStateChange(gatt, status, newState);
    }

    // Reports notification setup as true as soon as discovery succeeds, before checking any
    // characteristic, then scans every service for the write and notify characteristics by UUID.
    // Both must be found before enableNotifications runs; otherwise a false report follows and the
    // link is dropped. When several services hold a match, the last one found wins.
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      BleLog.debug("BluetoothBle", "onServicesDiscovered:status-----" + status);

      if (status == BluetoothGatt.GATT_SUCCESS) {

        BleLog.info("BluetoothBle", "onServicesDiscovered:GATT_SUCCESS");

        Message m = handler.obtainMessage();
        m.what = 4;
        m.obj = true;
        handler.sendMessage(m);

        // These locals shadow the inherited writeCharacteristic field, which is why the assignment
        // below is qualified with BleManager.this.
        boolean writeCharacteristic = false;
        boolean readCharacteristic = false;

        // Both lists are stored on the base class; characteristics ends up holding the last
        // service's list.
        services = gatt.getServices();
        for (int i = 0; i < services.size(); i++) {
          BluetoothGattService s = services.get(i);
          characteristics = s.getCharacteristics();
          for (int j = 0; j < characteristics.size(); j++) {
            String uuid = characteristics.get(j).getUuid().toString();
            if ("0000ff01-0000-1000-8000-00805f9b34fb".equals(uuid)) {
              BluetoothGattCharacteristic characteristic = characteristics.get(j);
              characteristic.setWriteType(1);
              BleManager.this.writeCharacteristic = characteristic;
              writeCharacteristic = true;
            } else if ("0000ff02-0000-1000-8000-00805f9b34fb".equals(uuid)) {
              notifyCharacteristic = characteristics.get(j);
              readCharacteristic = true;
            }
          }
        }

        if (writeCharacteristic && readCharacteristic) {
          enableNotifications();
        } else {
          BleLog.debug("BluetoothBle", "onServicesDiscovered:GATT_FAILED");
          Message m1 = handler.obtainMessage();
          m1.what = 4;
          m1.obj = false;
          handler.sendMessage(m1);
          disconnect();
        }

      } else {
        BleLog.debug("BluetoothBle", "onServicesDiscovered:GATT_FAILED");
        Message m = handler.obtainMessage();
        m.what = 4;
        m.obj = false;
        handler.sendMessage(m);
        disconnect();
      }

      super.onServicesDiscovered(gatt, status);
    }

    // Any notification counts as the device's answer: it clears the resend count and cancels
    // writeRetryTask, then passes the value on as hex text through what=7.
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

      BleLog.debug("BluetoothBle", "onCharacteristicChanged: change");

      retryCount = 0;
      handler.removeCallbacks(writeRetryTask);

      Message m = handler.obtainMessage();
      m.what = 7;
      byte[] data = characteristic.getValue();
      m.obj = HexUtil.bytesToHex(data);
      handler.sendMessage(m);

      super.onCharacteristicChanged(gatt, characteristic);
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      BleLog.debug("BluetoothBle", "onMtuChanged: -----" + status + "------" + mtu);
      super.onMtuChanged(gatt, mtu, status);
    }

    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
      super.onReliableWriteCompleted(gatt, status);
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      BleLog.debug("BluetoothBle", "onDescriptorWrite: status-----" + status);

      super.onDescriptorWrite(gatt, descriptor, status);
    }

    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      BleLog.debug("BluetoothBle", "onDescriptorRead: status----" + status);
      super.onDescriptorRead(gatt, descriptor, status);
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      BleLog.debug("BluetoothBle", "onCharacteristicRead: status-----" + status);

      super.onCharacteristicRead(gatt, characteristic, status);
    }

    // Each successful chunk is reported as what=3 with its hex text, and during a split write it
    // also sends the next chunk from pendingBytes. A failed status is only logged, so a split
    // write stops at that chunk.
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        BleLog.debug("BluetoothBle", "onCharacteristicWrite：SUCCESS");
        Message m = handler.obtainMessage();
        m.what = 3;
        byte[] data = characteristic.getValue();
        m.obj = HexUtil.bytesToHex(data);
        handler.sendMessage(m);

        if (longWrite) {
          writeData(pendingBytes);
        }
      } else {
        BleLog.debug("BluetoothBle", "onCharacteristicWrite:FAILED");
      }

      super.onCharacteristicWrite(gatt, characteristic, status);
    }

    // The rssi is boxed into obj for case 8; status is not checked.
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      Message m = handler.obtainMessage();
      m.what = 8;
      m.obj = rssi;
      handler.sendMessage(m);
      super.onReadRemoteRssi(gatt, rssi, status);
    }
  };
  //@formatter:on

  @TargetApi(18)
  public BluetoothGatt connect(BluetoothDevice device, boolean autoConnect) {

    // Returns null and does nothing while a link with notifications is up; otherwise it rearms the
    // once-per-connect disconnect report.
    if (notificationEnabled == true) {
      return null;
    }
    else {
      disconnectNotified = false;
    }

    // Any running scan is stopped first, and its stop posts onScanFinished.
    stopScanIfRunning();

    // Starts the retry window that gattCallback checks against connectTimeout.
    lastConnectTime = System.currentTimeMillis();

    this.device = device;
    this.autoConnect = autoConnect;
    // Reuses an existing GATT object through connect(); a new one is built only when the field is
    // null, as after any teardown path.
    if (gatt == null) {
      gatt = device.connectGatt(context, autoConnect, gattCallback);
    } else {
      gatt.connect();
    }

    handler.removeCallbacks(connectTimeoutTask);
    handler.postDelayed(connectTimeoutTask, connectTimeout);

    return gatt;
  }

  /**
   * Success posts what=1 true, which sets notificationEnabled and reports the device as connected.
   * Failure first closes and drops the GATT, then posts what=1 false so onConnected receives null.
   */
  public void handleNotificationResult(boolean success) {
    if (success) {
      BleLog.debug("BluetoothBle", "setNotification: success");
      Message m = handler.obtainMessage();
      m.what = 1;
      m.obj = success;
      handler.sendMessage(m);
    } else {
      BluetoothGatt closingGatt = gatt;
      if (closingGatt != null) {
        closingGatt.close();
      }
      gatt = null;

      BleLog.debug("BluetoothBle", "setNotification: error");
      Message m = handler.obtainMessage();
      m.what = 1;
      m.obj = success;
      handler.sendMessage(m);
    }
  }

  /**
   * Picks the stop path for the same SDK level that startScanning used.
   */
  public void stopScanIfRunning() {
    if (instance != null && scanning) {
      if (Build.VERSION.SDK_INT < 21) {
        instance.stopLeScan();
      } else {
        instance.stopScan21();
      }
    }
  }

  /**
   * Only requests a disconnect: gatt stays set until STATE_DISCONNECTED closes and clears it.
   * userDisconnected keeps that disconnect from counting as lost, and zeroing lastConnectTime
   * blocks reconnect attempts in gattCallback.
   */
  public void disconnect() {
    userDisconnected = true;

    if (gatt != null) {
      gatt.disconnect();
      lastConnectTime = 0;
    }
  }

  /**
   * 获取leScanCallBack
   */
  public BluetoothAdapter.LeScanCallback getLeScanCallback() {
    // Built once per scan: the start methods set the field to null, then both start and stop
    // receive this same instance.
    if (leScanCallback == null) {
      leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {

          // Hands each result to the handler, so on this path the device list is updated on the
          // handler's thread.
          Message m = handler.obtainMessage();
          m.what = 6;
          m.obj = bluetoothDevice;
          m.arg1 = rssi;
          handler.sendMessage(m);

        }
      };
    }
    return leScanCallback;
  }

  /**
   * 获取scanCallBack
   */
  @TargetApi(21)
  public ScanCallback getScanCallback() {
    // Cached between start and stop in the same way as getLeScanCallback.
    if (scanCallback == null) {
      scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
          // This path adds devices and calls onDeviceFound directly, without going through the
          // handler, and sends no what=6 message.
          if (!devices.contains(result.getDevice())) {
            devices.add(result.getDevice());
          }
          if (null != callback) {
            callback.onDeviceFound(devices, result.getDevice(), result.getRssi());
          }
        }
      };
    }
    return scanCallback;
  }

  /**
   * Must run before scanning or connecting. It sets the packet size for short-packet devices,
   * prepares an empty device list and replaces the callback only when one is given. With a
   * context, it also reads BLE support and fetches the adapter. Returns whether BLE is reported as
   * supported; with a null context that value stays as it was, true by default.
   */
  public boolean init(Context context, BleCallback callback) {

    if (BleUtils.isShortPacketDevice() == true) {
      BleLog.debug("BluetoothBle", "set packageLength to 20");
      packetLength = 20;
    }

    if (devices == null) {
      devices = new ArrayList<BluetoothDevice>();
    } else {
      devices.clear();
    }

    if (callback != null) {
      this.callback = callback;
    }

    if (context != null) {
      supportsBle = context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");

      this.context = context;

      // On API 18 and below the adapter comes from getDefaultAdapter; on later levels it comes
      // from BluetoothManager.
      if (Build.VERSION.SDK_INT <= 18) {
        adapter = BluetoothAdapter.getDefaultAdapter();
      } else {
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
      }
    }

    if (supportsBle) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * init() for a caller that takes BleExtendedCallback (PosTerminal): data arrives as bytes, and a
   * failed connection is reported as onError(-1).
   */
  public boolean initialize(Context context, final BleExtendedCallback listener) {
    // Scan records are forwarded as null, rssi is narrowed to short, and write results and
    // notification-setup results are dropped.
    return init(context, new BleCallback() {
      public void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice device, int rssi) {
        listener.onDeviceFoundWithRecord(devices, device, rssi, null);
      }

      public void onScanFinished(List<BluetoothDevice> devices) {
        listener.onScanFinished(devices);
      }

      public void onWriteResult(String value) {
      }

      public void onNotificationSet(boolean success) {
      }

      public void onDataReceived(String value, BluetoothDevice device) {
        listener.onDataReceivedFrom(HexUtil.hexToBytes(value), device);
      }

      public void onRssiRead(BluetoothDevice device, int rssi) {
        listener.onRssiChanged(device, (short) rssi);
      }

      public void onConnected(BluetoothDevice device) {
        if (device != null) {
          listener.onDeviceConnected(device);
        } else {
          listener.onError(-1, "connect failed");
        }
      }

      public void onDeviceDisconnect(BluetoothDevice device) {
        listener.onDeviceDisconnected(device);
      }
    });
  }

  /**
   * Discards the GATT that connect returns, including the null that means a link is already up.
   */
  public void connectDevice(BluetoothDevice device, boolean autoConnect) {
    connect(device, autoConnect);
  }

  /** A link with notifications is up. */
  public boolean isConnected() {
    return notificationEnabled;
  }

  /** Sends hex text. */
  public void write(String hex) {
    // The hex text is decoded through HexUtil before going through send.
    send(HexUtil.hexToBytes(hex));
  }

  /** Sends to the connected device, the one the address names. */
  public void writeToDevice(byte[] data, String address) {
    send(data);
  }

  /** The link's state: BluetoothProfile.STATE_CONNECTED, or -1 without a link. */
  public int getStatus() {
    return notificationEnabled ? BluetoothProfile.STATE_CONNECTED : -1;
  }

}
