/*
 * Drives BleManager through Robolectric's Bluetooth shadows and records each callback as a string
 * in events, so tests can assert their order. setUp runs a fresh init before each test, and
 * tearDown releases it after. The tests cover a timed scan, a connection to a reader with the
 * write and notify characteristics, a packetised write and a notification. They also cover a
 * device lacking those characteristics and a connection that never answers. Work posted to the
 * main looper runs only when a test idles it, so each assertion follows an idle.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** BleManager against Robolectric's Bluetooth shadows: scan, connect, write and receive. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    /**
     * UUIDs of the fake reader's characteristics. readerService adds WRITE as
     * write-without-response and NOTIFY with a CCCD descriptor; CCCD is the standard client
     * characteristic configuration descriptor through which notifications are switched on.
     */
    private static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Ordered callback log that tests index into, so one extra callback shifts every later
     * position.
     */
    private final List<String> events = new ArrayList<>();
    private final List<BluetoothDevice> finished = new ArrayList<>();
    /**
     * Set by onConnected. connectReported tells a report with a null device apart from no report
     * at all, which the timeout case relies on.
     */
    private BluetoothDevice connectedTo;
    private boolean connectReported;
    private Context context;
    private BluetoothAdapter adapter;
    private BleManager ble;

    private final BleCallback callback = new BleCallback() {
        public void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice device, int rssi) {
            events.add("found " + device.getAddress() + " " + rssi);
        }

        public void onScanFinished(List<BluetoothDevice> devices) {
            finished.addAll(devices);
        }

        public void onWriteResult(String value) {
            events.add("write " + value);
        }

        public void onNotificationSet(boolean success) {
            events.add("notification " + success);
        }

        public void onDataReceived(String value, BluetoothDevice device) {
            events.add("data " + value);
        }

        public void onRssiRead(BluetoothDevice device, int rssi) {
        }

        public void onConnected(BluetoothDevice device) {
            connectReported = true;
            connectedTo = device;
        }

        public void onDeviceDisconnect(BluetoothDevice device) {
            events.add("disconnect");
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Declares BLE support on the shadow package manager before init, whose result must be
        // true for every test.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.bluetooth_le", true);
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ble = BleManager.getInstance();
        assertTrue(ble.init(context, callback));
    }

    @After
    public void tearDown() {
        ble.release();
    }

    @Test
    public void scanReportsDevicesAndStopsAfterTenSeconds() {
        shadowOf(adapter).setEnabled(true);
        ble.startScanning();
        // Takes the scan callback BleManager registered with the shadow scanner and feeds it one
        // result at rssi -60, as the platform would on finding the reader.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        scan.onScanResult(1, new ScanResult(reader, null, -60, 0));

        // Advancing looper time by ten seconds runs the scan stop. onScanFinished then gets the
        // found list, and the scan callback is no longer registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(List.of("found 00:11:22:33:44:55 -60"), events);
        assertEquals(List.of(reader), finished);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectsWritesInPacketsAndReceivesNotifications() throws Exception {
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
        // connect returns the GATT at once. The services are added to its shadow before the
        // connection is announced, so discovery finds them.
        BluetoothGatt gatt = ble.connect(reader, false);
        BluetoothGattCharacteristic notify = readerService(gatt);
        shadowOf(gatt).notifyConnection(reader.getAddress());
        // The report comes only after notifications are set up off the main thread, so a single
        // idle is not enough.
        awaitConnectReport();
        assertSame(reader, connectedTo);

        // Bytes 0 to 63, so each packet's slice can be recognised. events.get(0) holds the earlier
        // callback from connecting, so the writes start at index 1.
        byte[] message = new byte[64];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) i;
        }
        ble.send(message);
        shadowOf(Looper.getMainLooper()).idle();
        // 59 bytes, then the remaining 5 once the first write is confirmed
        assertEquals("write " + HexUtilOf(message, 0, 59), events.get(1));
        assertEquals("write " + HexUtilOf(message, 59, 64), events.get(2));
        // The shadow keeps only the latest write, which must be the five-byte tail holding 59 to
        // 63.
        assertArrayEquals(new byte[]{59, 60, 61, 62, 63}, shadowOf(gatt).getLatestWrittenBytes());

        // the reader notifies (the platform sets the value, then calls back)
        byte[] reply = {0x02, 0x00, 0x01, (byte) 0xAB};
        // As on the platform, the value is set on the characteristic and also passed to the
        // callback, so either way of reading it gives the same four bytes.
        notify.setValue(reply);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, reply);
        shadowOf(Looper.getMainLooper()).idle();
        // The received bytes are reported as upper-case hex, 02 00 01 AB becoming 020001AB.
        assertEquals("data 020001AB", events.get(3));
    }

    @Test
    public void readerWithoutItsCharacteristicsIsDroppedAndSilentConnectTimesOut() throws Exception {
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothGatt gatt = ble.connect(other, false);
        // A service with a random UUID and no characteristics, so the device offers neither WRITE
        // nor NOTIFY.
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(UUID.randomUUID(), 0));
        shadowOf(gatt).notifyConnection(other.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        // Pins the exact sequence: two notification results, then the device is dropped.
        assertEquals(List.of("notification true", "notification false", "disconnect"), events);

        // without notifications nothing can answer a write: it fails at once
        ble.send(new byte[]{1});
        // With no idle in between, the write callback has already fired with an empty value.
        assertEquals("write ", events.get(3));

        events.clear();
        BluetoothDevice silent = adapter.getRemoteDevice("00:11:22:33:44:77");
        // Releases and initialises again so the silent device's connection starts from a fresh
        // manager.
        ble.release();
        ble = BleManager.getInstance();
        ble.init(context, callback);
        ble.connect(silent, false);
        // Nothing answers this connect. After fifteen seconds of looper time, onConnected has
        // still been called with a null device, which is how the timeout shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(connectReported);
        assertNull(connectedTo);
    }

    private BluetoothGattCharacteristic readerService(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        return notify;
    }

    private void awaitConnectReport() throws InterruptedException {
        // notifications are enabled on BleManager's worker thread, which reports through the main looper
        long end = System.currentTimeMillis() + 5000;
        while (!connectReported && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Hex of the slice from index from up to, but not including, to, in the form onWriteResult
     * reports.
     */
    private static String HexUtilOf(byte[] b, int from, int to) {
        return app.pos.bridge.HexUtil.bytesToHex(java.util.Arrays.copyOfRange(b, from, to));
    }
}
