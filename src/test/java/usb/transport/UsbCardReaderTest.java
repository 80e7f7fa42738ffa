/*
 * Exercises UsbCardReader against a fake USB device whose connection is replaced by
 * ShadowReaderConnection. That shadow records each OUT transfer and answers IN transfers from a
 * queue. Each test starts the reader, queues the device's replies and sends one command. It then
 * waits for the callback's data and checks the delivered bytes and the frames written. From the
 * asserts, every frame written has 0x6F, a length byte, eight zeros and then a five-byte inner
 * head. The inner head's last byte is the data length. A 0x61 n status makes the reader ask for n
 * more bytes, and 0x90 0x00 ends the exchange.
 */
package usb.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Routes every UsbDeviceConnection call to the shadow, so transfers use its static written list
 * and reply queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReaderConnection.class)
public class UsbCardReaderTest {
    private static final int VID = 10719; // PosClient's default vid

    /**
     * Filled by the reader's callback while the test thread polls it. Each send is expected to
     * produce exactly one entry.
     */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final List<UsbDevice> connected = new CopyOnWriteArrayList<>();
    private final UsbCallback<String> callback = new UsbCallback<String>() {
        @Override
        public void onData(byte[] data) {
            received.add(data);
        }

        @Override
        public void onConnected(UsbDevice usbdev) {
            connected.add(usbdev);
        }

        @Override
        public void onDisconnected(UsbDevice usbdev) {
        }

        @Override
        public void onError(Exception e, String msg) {
        }
    };
    private Context context;
    private UsbDevice device;
    private UsbCardReader reader;

    @Before
    public void attachReader() {
        // The shadow's lists are static, so leftovers from an earlier test would otherwise be
        // consumed or counted here.
        ShadowReaderConnection.written.clear();
        ShadowReaderConnection.replies.clear();
        context = RuntimeEnvironment.getApplication();
        // By the USB address convention, bit 7 clear means OUT and 0x81 means IN. The shadow
        // chooses record or reply by this direction.
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface intf = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration conf = new UsbConfiguration(1, "reader", 0, 0);
        conf.setInterfaces(new Parcelable[]{intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VID, 1, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[]{conf}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // Registers the device with permission already granted, so the reader can open it without
        // a permission request.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        reader = new UsbCardReader(VID, context, callback);
    }

    @After
    public void detach() {
        reader.destroy();
    }

    /**
     * Truncates each int to a byte, so values such as 0xD1 can be written without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** A reply: 0x80, the length after the 10-byte head (LE), five zero bytes, then the body. */
    private static byte[] reply(int... body) {
        // For example, reply(0x90, 0x00) gives 12 bytes: 0x80, then 2, then eight zeros, then 0x90
        // 0x00.
        byte[] r = new byte[10 + body.length];
        r[0] = (byte) 0x80;
        r[1] = (byte) body.length;
        System.arraycopy(bytes(body), 0, r, 10, body.length);
        return r;
    }

    /**
     * Polls every 10 ms for up to 500 rounds and idles the main looper, so callbacks posted there
     * run. If it times out it returns quietly and leaves the asserts to fail.
     */
    private void awaitData() throws InterruptedException {
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void commandFramedSentAndChainedReplyRead() throws Exception {
        reader.start();
        assertSame(device, connected.get(0));

        // Trace: 0x61 0x06 makes the reader ask for 6 bytes. Those arrive with 0x61 0x03, so it
        // asks for 3. Those end with 0x90 0x00, and the 9 data bytes are delivered joined, without
        // status bytes.
        ShadowReaderConnection.replies.add(reply(0x61, 0x06));
        ShadowReaderConnection.replies.add(reply(0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0x61, 0x03));
        ShadowReaderConnection.replies.add(reply(0xE1, 0xE2, 0xE3, 0x90, 0x00));
        reader.send(bytes(0x00, 0x00, 0x00, 0x00, 0xA0, 0x01, 0x00, 0x00), 3000);
        awaitData();

        assertEquals(1, received.size());
        assertArrayEquals(bytes(0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xE1, 0xE2, 0xE3), received.get(0));
        List<byte[]> w = ShadowReaderConnection.written;
        assertEquals(3, w.size());
        // 13 = five-byte inner head + 8 command bytes. A single packet carries 0, 0 where split
        // commands carry packet count and index.
        assertArrayEquals(bytes(0x6F, 13, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x36, 0, 0, 8,
                0x00, 0x00, 0x00, 0x00, 0xA0, 0x01, 0x00, 0x00), w.get(0));
        // 5 means only the inner head. Its last byte asks for the 6 announced bytes, and the next
        // frame asks for 3.
        assertArrayEquals(bytes(0x6F, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x38, 0, 0, 6), w.get(1));
        assertArrayEquals(bytes(0x6F, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x38, 0, 0, 3), w.get(2));
    }

    @Test
    public void longCommandSplitInto230BytePacketsEachAnswered() throws Exception {
        reader.start();
        byte[] cmd = new byte[300];
        for (int i = 0; i < cmd.length; i++) {
            cmd[i] = (byte) i;
        }
        // 300 bytes go out as 230 + 70. The first packet's 0x90 0x00 lets the second go, whose
        // 0x61 0x02 leads to reading E1 E2.
        ShadowReaderConnection.replies.add(reply(0x90, 0x00));
        ShadowReaderConnection.replies.add(reply(0x61, 0x02));
        ShadowReaderConnection.replies.add(reply(0xE1, 0xE2, 0x90, 0x00));
        reader.send(cmd, 3000);
        awaitData();

        assertEquals(1, received.size());
        assertArrayEquals(bytes(0xE1, 0xE2), received.get(0));
        List<byte[]> w = ShadowReaderConnection.written;
        assertEquals(3, w.size());
        // 235 = 5 + 230. Bytes 12 and 13 say packet 1 of 2.
        assertArrayEquals(bytes(0x6F, 235, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x36, 2, 1, 230),
                Arrays.copyOf(w.get(0), 15));
        assertArrayEquals(Arrays.copyOfRange(cmd, 0, 230), Arrays.copyOfRange(w.get(0), 15, 245));
        assertArrayEquals(bytes(0x6F, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x36, 2, 2, 70),
                Arrays.copyOf(w.get(1), 15));
        assertArrayEquals(Arrays.copyOfRange(cmd, 230, 300), Arrays.copyOfRange(w.get(1), 15, 85));
        // The third write is the request whose length byte matches the 0x61 0x02 status.
        assertEquals(2, w.get(2)[14]);
    }

    /** 0x61 0x00 announces 256 pending bytes: they are asked for (length byte 0) and delivered. */
    @Test
    public void zeroLengthMeans256BytesPending() throws Exception {
        reader.start();
        // 256 data bytes followed by 0x90 and a default 0x00.
        int[] body = new int[258];
        for (int i = 0; i < 256; i++) {
            body[i] = i;
        }
        body[256] = 0x90;
        ShadowReaderConnection.replies.add(reply(0x61, 0x00));
        ShadowReaderConnection.replies.add(reply(body));
        reader.send(bytes(0x00, 0xB0, 0x00, 0x00, 0x00), 3000);
        awaitData();

        // Both status bytes are stripped, leaving exactly the 256 data bytes.
        assertEquals(256, received.get(0).length);
        assertEquals((byte) 255, received.get(0)[255]);
        assertArrayEquals(bytes(0x6F, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x38, 0, 0, 0),
                ShadowReaderConnection.written.get(1));
    }

    /** A packet's data reply does not spoil the status reply of the next packet: all packets go out. */
    @Test
    public void packetAfterDataReplyStillSent() throws Exception {
        // 500 bytes split as 230, 230 and 40. Packet 1 gets 0x61 0x02 and its data, and packets 2
        // and 3 each get 0x90 0x00. That makes four writes: packet 1, the request, packet 2 and
        // packet 3.
        reader.start();
        ShadowReaderConnection.replies.add(reply(0x61, 0x02));
        ShadowReaderConnection.replies.add(reply(0xE1, 0xE2, 0x90, 0x00));
        ShadowReaderConnection.replies.add(reply(0x90, 0x00));
        ShadowReaderConnection.replies.add(reply(0x90, 0x00));
        reader.send(new byte[500], 3000);
        awaitData();

        assertArrayEquals(bytes(0xE1, 0xE2), received.get(0));
        List<byte[]> w = ShadowReaderConnection.written;
        // Writes can still be going out after the data is delivered, so this waits up to about 3 s
        // for the fourth.
        for (int i = 0; i < 300 && w.size() < 4; i++) {
            Thread.sleep(10);
        }
        assertEquals(4, w.size());
        // 45 = 5 + 40, the last packet of three.
        assertArrayEquals(bytes(0x6F, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0x6F, 0x36, 3, 3, 40),
                Arrays.copyOf(w.get(3), 15));
    }
}
