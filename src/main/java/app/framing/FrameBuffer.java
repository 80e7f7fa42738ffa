/*
 * Collects bytes handed over by StreamFilter into a static 2048-byte buffer and tries to cut out
 * one complete frame after each append. A frame is passed to the listener only if its terminator
 * and its checksum (XOR for type 2, CRC16 for type 3) are correct. After each parse, the done
 * callback lets StreamFilter reset itself and advance its queue. A 4-second timer clears the
 * buffer when an append leaves it holding bytes that did not complete a frame.
 */
package app.framing;

import android.os.Handler;

import java.util.Arrays;

import app.ble.BleLog;

public class FrameBuffer {

    public interface FrameListener {
        void onFrame(byte[] frame, Object object);
    }

    public FrameDoneCallback callback;

    /**
     * The buffer and its length are static, so every FrameBuffer instance shares the same bytes
     * even though the code accesses them through this.
     */
    public static byte[] buffer = new byte[2048];
    public static int bufferLength = 0;

    public FrameListener frameListener;

    public void appendData(byte[] data, Object object) {
        if (data == null) {
            return;
        }
        BleLog.info("FrameBuffer", "read: " + HexUtil.bytesToHex(data));


        int length = data.length;
        // If the chunk does not fit after the bytes already held, those bytes are dropped and the
        // chunk is copied to the start. A chunk longer than the whole buffer empties it and is
        // discarded.
        if (bufferLength + length > 2048) {
            if (length > buffer.length) {
                clearBuffer();
                return;
            }

            System.arraycopy(data, 0, this.buffer, 0, length);
            bufferLength = length;
        } else {


            System.arraycopy(data, 0, this.buffer, bufferLength, length);
            bufferLength += length;
        }


        // parseFrames clears pending whenever it calls clearBuffer. A true value afterwards means
        // bytes are still waiting, so the timeout is re-armed from this moment.
        this.pending = true;
        parseFrames(object);
        if (this.pending) {


            this.handler.removeCallbacks(this.timeoutRunnable);


            this.handler.postDelayed(this.timeoutRunnable, this.timeout);
        }
    }

    /**
     * Checks the buffer for a complete frame: type 2 ends in an XOR checksum and 0x40,
     * type 3 ends in a CRC16 and 0x40. The length field is at bytes 2 and 3.
     */
    public final void parseFrames(Object object) {
        if (this.bufferLength >= 6) {
            byte[] data = this.buffer;
            // The length field is big-endian. For example, bytes 2 and 3 of 00 05 give dataLen 5.
            int dataLen = (data[3] & 255) + ((data[2] & 255) << 8);


            // This keeps a type 2 frame (dataLen + 6 bytes) within the 2048-byte buffer.
            if (dataLen <= 2042) {
                int frameType = HexUtil.unsignedByte(data[0]);
                if (frameType == 2) {
                    // A type 2 frame is laid out as the type byte, one byte, two length bytes,
                    // dataLen data bytes, the XOR byte at dataLen + 4, and 0x40 at dataLen + 5.
                    // The XOR covers bytes 2 through dataLen + 3.
                    int totalLen = dataLen + 6;

                    if (totalLen <= this.bufferLength && HexUtil.unsignedByte(this.buffer[totalLen - 1]) == 64) {

                        if (xorChecksum(this.buffer, 2, dataLen + 2) == this.buffer[dataLen + 4]) {
                            byte[] result = new byte[totalLen];


                            System.arraycopy(this.buffer, 0, result, 0, totalLen);


                            FrameListener listener = this.frameListener;
                            if (listener != null) {
                                listener.onFrame(result, object);
                            }


                            clearBuffer();
                        }
                    }
                } else if (frameType == 3) {
                    // A type 3 frame has two CRC bytes at dataLen + 4 and dataLen + 5 and 0x40 at
                    // dataLen + 6. For example, dataLen 5 gives a 12-byte frame with the CRC at
                    // indexes 9 and 10.
                    int frameLen = dataLen + 7;

                    if (frameLen <= this.bufferLength && HexUtil.unsignedByte(this.buffer[frameLen - 1]) == 64) {

                        int crcEnd = dataLen + 4 + 2;
                        byte[] payload = new byte[dataLen + 2];


                        System.arraycopy(this.buffer, 2, payload, 0, dataLen + 2);
                        String crc = Crc16.crc16Hex(HexUtil.bytesToHex(payload));


                        byte[] receivedCrc = {this.buffer[crcEnd - 2], this.buffer[crcEnd - 1]};
                        // crc16Hex returns lowercase digits low byte first, and bytesToHex returns
                        // uppercase, so the computed CRC is uppercased before comparing.
                        if (crc != null && crc.toUpperCase().equals(HexUtil.bytesToHex(receivedCrc))) {
                            byte[] frame = new byte[frameLen];


                            System.arraycopy(this.buffer, 0, frame, 0, frameLen);


                            FrameListener listener = this.frameListener;
                            if (listener != null) {
                                listener.onFrame(frame, object);
                            }


                            clearBuffer();
                        }
                    }
                }


                // Once enough bytes for a whole frame are present, the buffer is cleared even if
                // the checksum or terminator failed. A bad frame is therefore discarded instead of
                // blocking later data.
                if (frameType == 3 && this.bufferLength >= 7 + dataLen) {


                    clearBuffer();
                } else if (frameType == 2 && this.bufferLength >= dataLen + 4 + 2) {


                    clearBuffer();
                }
            }
        }
        // The callback fires after every parse attempt, including when fewer than 6 bytes are
        // buffered or no frame matched.
        FrameDoneCallback frameDoneCallback = this.callback;
        if (frameDoneCallback != null) {
            frameDoneCallback.onFrameDone();
        }
    }

    public final byte xorChecksum(byte[] crcData, int offset, int len) {
        byte res = 0;
        // XORs len bytes starting at offset.
        for (int i = offset; i < len + offset; i++) {
            res = (byte) (res ^ crcData[i]);
        }
        return res;
    }

    public FrameBuffer() {


    }

    public void setCallback(FrameDoneCallback callback) {
        this.callback = callback;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public boolean pending = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     */
    public Handler handler = new Handler();
    public long timeout = 4000;

    public Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            FrameBuffer.this.clearBuffer();
        }
    };


    /**
     * Empties the shared buffer and marks nothing pending.
     */
    public void clearBuffer() {

        Arrays.fill(this.buffer, HexUtil.toByte(0));


        this.bufferLength = 0;


        this.pending = false;
    }

    public interface FrameDoneCallback {
        void onFrameDone();
    }
}
