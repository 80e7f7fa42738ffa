package usb.transport;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the reader's end of a UsbDeviceConnection: OUT transfers are recorded, IN
 * transfers return the queued replies (or -1, a timeout, when none is left). Robolectric's own
 * shadow writes both directions to one pipe, so it cannot feed replies.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowReaderConnection {
    static final List<byte[]> written = new CopyOnWriteArrayList<>();
    static final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            written.add(Arrays.copyOf(buffer, length));
            return length;
        }
        byte[] reply = replies.poll();
        if (reply == null) {
            return -1;
        }
        System.arraycopy(reply, 0, buffer, 0, reply.length);
        return reply.length;
    }
}
