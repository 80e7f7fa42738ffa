/*
 * Stand-in (device): the Bluetooth side of a card reader. It is registered under a Bluetooth
 * address; when the app opens an RFCOMM socket to that address (ReaderBluetoothDevice) it reads
 * what the app writes on the socket's Robolectric pipes and answers through them. A subclass
 * speaks one driver's frame format. A silent reader takes the link but never answers.
 */
package standin.reader;

import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BluetoothReader {

    private static final Map<String, BluetoothReader> READERS = new ConcurrentHashMap<>();

    public final String address;
    /** The card and keys the reader holds. */
    public final ReaderCard card = new ReaderCard();
    /** Every command received, as "cmd" hex codes in order. */
    public final StringBuffer commands = new StringBuffer();
    public volatile boolean silent;

    private volatile OutputStream toApp;
    protected final ByteArrayOutputStream received = new ByteArrayOutputStream();

    protected BluetoothReader(String address) {
        this.address = address;
        READERS.put(address, this);
    }

    public void remove() {
        READERS.remove(address, this);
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
                while (true) {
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
        thread.start();
    }

    /** Called with new bytes in {@link #received}; takes whole frames out of it and answers. */
    protected abstract void onBytes() throws IOException;

    protected void send(byte[] bytes) throws IOException {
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
