/*
 * Feeds byte chunks through the CommandQueue, StreamFilter and FrameBuffer chain and collects each
 * whole frame the buffer reports. The tests show that frames split across chunks are joined and
 * that a frame with a bad check value is dropped without losing the next one. They also show that
 * a frame left unfinished is discarded once the main looper idles for two seconds.
 */
package app.framing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BLE chunks through CommandQueue, StreamFilter and FrameBuffer, wired as PosTerminal wires them. */
@RunWith(RobolectricTestRunner.class)
public class FrameReassemblyTest {
    private final List<byte[]> frames = new ArrayList<>();
    private CommandQueue queue;

    @Before
    public void wire() {
        // StreamFilter comes from getInstance, and each test attaches a new FrameBuffer to it.
        StreamFilter streamFilter = StreamFilter.getInstance();
        queue = new CommandQueue(streamFilter);
        FrameBuffer fb = new FrameBuffer();
        streamFilter.attachFrameBuffer(fb);
        fb.setFrameListener((frame, owner) -> frames.add(frame));
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void type2And3FramesFromChunks() {
        // 02 ?? 00 03 payload XOR(00 03 A1 B2 C3) 40
        queue.enqueue(bytes(0x02, 0x01, 0x00, 0x03, 0xA1), null);
        // 0xD3 is 00^03^A1^B2^C3: 03^A1 = A2, A2^B2 = 10 and 10^C3 = D3.
        queue.enqueue(bytes(0xB2, 0xC3, 0xD3, 0x40), null);
        // 03 ?? 00 05 payload CRC16(lo, hi) of 00 05 11 22 33 55 66 40
        queue.enqueue(bytes(0x03, 0x01, 0x00, 0x05), null);
        queue.enqueue(bytes(0x11, 0x22, 0x33), null);
        queue.enqueue(bytes(0x55, 0x66, 0xA2, 0x5B, 0x40), null);

        assertEquals(2, frames.size());
        assertArrayEquals(bytes(0x02, 0x01, 0x00, 0x03, 0xA1, 0xB2, 0xC3, 0xD3, 0x40), frames.get(0));
        assertArrayEquals(bytes(0x03, 0x01, 0x00, 0x05, 0x11, 0x22, 0x33, 0x55, 0x66, 0xA2, 0x5B, 0x40),
                frames.get(1));
    }

    @Test
    public void badChecksumIsDroppedAndNextFrameRead() {
        queue.enqueue(bytes(0x02, 0x01, 0x00, 0x03, 0xA1), null);
        // D4 is one off the D3 the type-2 frame needs, and 5C one off the type-3 frame's 5B, so
        // both frames are rejected.
        queue.enqueue(bytes(0xB2, 0xC3, 0xD4, 0x40), null);
        queue.enqueue(bytes(0x03, 0x01, 0x00, 0x05, 0x11, 0x22), null);
        queue.enqueue(bytes(0x33, 0x55, 0x66, 0xA2, 0x5C, 0x40), null);
        assertEquals(0, frames.size());

        queue.enqueue(bytes(0x02, 0x01, 0x00, 0x03, 0xA1, 0xB2, 0xC3, 0xD3, 0x40), null);
        assertEquals(1, frames.size());
    }

    @Test
    public void truncatedFrameIsResyncedAfterIdle() {
        queue.enqueue(bytes(0x02, 0x01, 0x00, 0x03, 0xA1), null);
        // Two seconds with no further bytes make the buffer drop the partial frame, so the full
        // frame that follows is read from its own start byte.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        queue.enqueue(bytes(0x02, 0x01, 0x00, 0x03, 0xA1, 0xB2, 0xC3, 0xD3, 0x40), null);
        assertEquals(1, frames.size());
    }
}
