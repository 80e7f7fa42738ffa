/*
 * Stand-in (device): the Bluetooth side of a card reader. It is registered under a Bluetooth
 * address; when the app opens an RFCOMM socket to that address (ReaderBluetoothDevice) it reads
 * what the app writes on the socket's Robolectric pipes and answers through them. When the app
 * opens a BLE GATT link to it instead, it serves a service with a write (ff01) and a notify (ff02)
 * characteristic on Robolectric's GATT shadow: it takes the app's writes and answers in
 * notifications of 20 bytes. A subclass speaks one driver's frame format. A silent reader takes the
 * link but never answers. A reader that drops the RFCOMM link (switched off, out of range) stops
 * serving it, so the app's reads on it fail as they do on a lost link.
 */
package standin.reader;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class BluetoothReader {

    private static final Map<String, BluetoothReader> READERS = new ConcurrentHashMap<>();

    public final String address;
    /** The card and keys the reader holds. */
    public final ReaderCard card = new ReaderCard();
    /** Every command received, as "cmd" hex codes in order. */
    public final StringBuffer commands = new StringBuffer();
    public volatile boolean silent;

    private volatile OutputStream toApp;
    private volatile Thread rfcomm;
    private volatile Thread dropped;
    protected final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** The GATT link's thread: it takes the app's writes, and a subclass answers on it. */
    protected final ScheduledExecutorService worker;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback gattApp;
    private volatile BluetoothGattCharacteristic notify;

    protected BluetoothReader(String address) {
        this.address = address;
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "reader-" + address);
            thread.setDaemon(true);
            return thread;
        });
        READERS.put(address, this);
    }

    public void remove() {
        READERS.remove(address, this);
        worker.shutdownNow();
    }

    /** Drops the current RFCOMM link: its thread ends, and the app's reads on it fail from then on. */
    public void drop() {
        dropped = rfcomm;
    }

    static void attach(String address, BluetoothSocket socket) {
        BluetoothReader reader = READERS.get(address);
        if (reader != null) {
            reader.serve(socket);
        }
    }

    private void serve(final BluetoothSocket socket) {
        final ShadowBluetoothSocket link = Shadow.extract(socket);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream fromApp = link.getOutputStreamSink();
                toApp = link.getInputStreamFeeder();
                boolean wasConnected = false;
                byte[] buffer = new byte[512];
                received.reset();
                while (dropped != Thread.currentThread()) {
                    try {
                        if (socket.isConnected()) {
                            wasConnected = true;
                        } else if (wasConnected) {
                            break;
                        }
                        if (fromApp.available() > 0) {
                            int n = fromApp.read(buffer);
                            received.write(buffer, 0, n);
                            if (silent) {
                                received.reset();
                            } else {
                                onBytes();
                            }
                        } else {
                            Thread.sleep(5);
                        }
                    } catch (IOException | InterruptedException e) {
                        break;
                    }
                }
            }
        }, "reader-" + address);
        thread.setDaemon(true);
        rfcomm = thread;
        thread.start();
    }

    static void attach(String address, BluetoothGatt gatt) {
        BluetoothReader reader = READERS.get(address);
        if (reader != null) {
            reader.serve(gatt);
        }
    }

    private void serve(final BluetoothGatt link) {
        final ShadowBluetoothGatt shadow = Shadow.extract(link);
        final BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(uuid("ff00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("ff01"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(uuid("ff02"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        out.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(out);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(out);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final byte[] value = characteristic.getValue().clone();
                worker.execute(() -> {
                    received.write(value, 0, value.length);
                    try {
                        if (silent) {
                            received.reset();
                        } else {
                            onBytes();
                        }
                    } catch (IOException e) {
                        received.reset();
                    }
                });
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        gattApp = app;
        notify = out;
        gatt = link;
        // the reader takes the link a moment later, on its own thread as a device's callbacks come
        worker.execute(received::reset);
        worker.schedule(() -> shadow.notifyConnection(address), 50, TimeUnit.MILLISECONDS);
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /** Called with new bytes in {@link #received}; takes whole frames out of it and answers. */
    protected abstract void onBytes() throws IOException;

    protected void send(byte[] bytes) throws IOException {
        if (gatt != null) {
            for (int i = 0; i < bytes.length; i += 20) {
                byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
                notify.setValue(chunk);
                gattApp.onCharacteristicChanged(gatt, notify, chunk);
            }
            return;
        }
        toApp.write(bytes);
        toApp.flush();
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
