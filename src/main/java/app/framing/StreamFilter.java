/*
 * Reassembles BLE notification chunks into one candidate frame before FrameBuffer checks it.
 * readData skips bytes until it finds a type byte 2 or 3, reads the big-endian length, and copies
 * bytes into a 1024-byte buffer. processData hands the bytes on once enough have arrived and the
 * latest chunk ended in 0x40. Otherwise it arms an 850 ms retry that drops the first byte and
 * parses again. Each step reports onReadFinished to the static listener, which CommandQueue uses
 * to move on. The listener, the FrameBuffer and the shared instance are static.
 */
package app.framing;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import app.ble.BleLog;

public class StreamFilter {
    public static ReadCallback listener;


    public static FrameBuffer frameBuffer;
    public static StreamFilter instance;

    public interface ReadCallback {
        void onReadFinished();
    }

    /**
     * Creates the shared instance on first call. The constructor is public, so other instances can
     * still exist.
     */
    public static StreamFilter getInstance() {
        if (instance == null) {
            instance = new StreamFilter();
        }
        return instance;

    }


    public static void setListener(ReadCallback resetFrameCallback) {

        listener = resetFrameCallback;

    }

    public int dataIndex = 0;
    public int dataEnd = 0;
    public int dataLength = 0;
    public byte[] buffer;
    public int backupLength;
    public boolean headerReady = false;
    public Object owner;


    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When FrameBuffer finishes a parse, this filter's state is cleared and the queue is told to
     * proceed.
     */
    public FrameBuffer.FrameDoneCallback callback = new FrameBuffer.FrameDoneCallback() {
        @Override
        public void onFrameDone() {
            reset();
            if (getListener() != null) {
                getListener().onReadFinished();
            }
        }
    };

    // On timeout, drops the first buffered byte and parses the remainder again
    public Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            // The retry runs only with at least two buffered bytes, so that something is left
            // after dropping the first.
            if (backupLength > 0 && backupLength > 1) {
                byte[] surplusData = new byte[backupLength - 1];


                System.arraycopy(buffer, 1, surplusData, 0, backupLength - 1);
                backupLength--;
                // The state is cleared before re-entering readData, so the surplus bytes go
                // through a fresh search for a type byte.
                Arrays.fill(buffer, (byte) 0);
                backupLength = 0;
                dataLength = 0;
                headerReady = false;

                BleLog.info(TAG, " read runnable data: " + HexUtil.bytesToHex(surplusData));
                readData(surplusData, owner);
                BleLog.debug(TAG, "run---->dataIndex:" + dataIndex + ",backupLength: " + backupLength + ", dataLength: " + dataLength);
            }
        }
    };

    public StreamFilter() {


        buffer = new byte[1024];
    }

    public void attachFrameBuffer(FrameBuffer frameBuffer) {
        StreamFilter.frameBuffer = frameBuffer;
        frameBuffer.setCallback(callback);
    }


    public final void processData() {
        // This branch only logs.
        if (dataLength <= 1024 && dataLength > 1) {
            BleLog.info(TAG, "dataEnd : " + dataEnd);

        }

        BleLog.debug(TAG, "dataIndex:" + dataIndex + ",backupLength: " + backupLength + ", dataLength: " + dataLength);

        // A frame is handed on when the expected length is known, the buffered count has reached
        // it, and the latest chunk ended in 0x40. For example, a type 2 header with length 0x0005
        // sets dataLength to 11. An 8-byte first chunk waits, and a 3-byte second chunk ending in
        // 0x40 brings backupLength to 11 and passes.
        if (dataLength != 0 && backupLength != 0 && backupLength >= dataLength && dataEnd == 64 && dataLength <= 1024) {
            byte[] result = new byte[backupLength];
            System.arraycopy(buffer, 0, result, 0, backupLength);
            reset();
            BleLog.info(TAG, "get enough data: " + HexUtil.bytesToHex(result));
            if (frameBuffer != null) {
                frameBuffer.appendData(result, owner);
            } else {
                BleLog.debug(TAG, "frameBuffer is null");
            }
        } else {
            // The retry is armed here and cancelled at the top of readData, so it fires only if no
            // further chunk arrives within 850 ms.
            handler.postDelayed(readRunnable, 850L);
            if (listener != null) {
                BleLog.info(TAG, "onReadFinished");
                listener.onReadFinished();
            }
        }
    }

    public final void appendData(byte[] data) {
        // A chunk that would overflow the 1024-byte buffer clears all partial state and is
        // dropped.
        if (dataIndex > data.length || backupLength + (data.length - dataIndex) > buffer.length) {
            reset();
            return;
        }
        // The header parsers set headerReady before this runs. A chunk whose header was read
        // appends after existing bytes; otherwise the bytes are written from the start of the
        // buffer.
        if (headerReady) {
            System.arraycopy(data, dataIndex, this.buffer, backupLength, data.length - dataIndex);
            backupLength += data.length - dataIndex;
        } else {
            System.arraycopy(data, dataIndex, this.buffer, 0, data.length - dataIndex);
            backupLength += data.length - dataIndex;
        }
    }


    public final void parseType2Header(byte[] data) {
        // At least four bytes from the type byte are needed to read the length. Otherwise
        // headerReady stays false.
        if (dataIndex + 3 < data.length) {
            dataLength += HexUtil.unsignedByte(data[dataIndex + 2]) << 8;
            int currentIndex = dataIndex + 2 + 1;
            dataLength = dataLength + HexUtil.unsignedByte(data[currentIndex]);
            // The 6 extra bytes match FrameBuffer's type 2 frame size of dataLen + 6.
            dataLength = dataLength + 4 + 2;
            BleLog.debug(TAG, "dataLength02:" + dataLength);
            headerReady = true;
        }
    }
    private static final String TAG = "ContentFilter";
    public final void parseType3Header(byte[] data) {
        if (dataIndex + 3 < data.length) {
            dataLength += HexUtil.unsignedByte(data[dataIndex + 2]) << 8;
            int currentIndex = dataIndex + 2 + 1;
            dataLength = dataLength + HexUtil.unsignedByte(data[currentIndex]);
            // The 7 extra bytes match FrameBuffer's type 3 frame size of dataLen + 7.
            dataLength = dataLength + 4 + 3;
            BleLog.debug(TAG, "dataLength03:" + dataLength);
            headerReady = true;
        }


    }


    public void readData(byte[] data, Object owner) {
        // New data supersedes any pending retry.
        handler.removeCallbacks(readRunnable);
        this.owner = owner;
        dataIndex = 0;

        if (data == null || data.length == 0) {
            if (listener != null) {
                listener.onReadFinished();
            }
            return;
        }


        BleLog.debug(TAG, "dataIndex:" + dataIndex);
        BleLog.debug(TAG, "data:" + HexUtil.bytesToHex(data));

        byte type = data[dataIndex];
        // Only the last byte of the current chunk decides whether processData treats the frame as
        // terminated.
        dataEnd = data[data.length - 1];
        // The search for a type byte runs only when no frame is in progress. Continuation chunks
        // are appended as they are.
        if (!headerReady) {
            reset();
            while (true) {
                if (dataIndex >= data.length) {
                    break;
                }
                type = data[dataIndex];


                if (type == 2 || type == 3) {

                    break;
                } else {
                    dataIndex++;
                }
            }
            BleLog.debug(TAG, "read: ----------" + dataLength);
            // If no 2 or 3 byte was found, type holds the last byte scanned, so the chunk is
            // discarded and the queue is told to advance.
            if (type != 3) {
                if (type == 2) {
                    parseType2Header(data);
                } else {

                    reset();


                    if (listener != null) {
                        listener.onReadFinished();
                        return;
                    }
                    return;
                }
            } else {
                parseType3Header(data);
            }
        }
        appendData(data);
        processData();
    }

    /**
     * Clears the length and buffer state and zeroes the buffer. dataEnd and owner are left as they
     * are.
     */
    public final void reset() {
        dataLength = 0;
        dataIndex = 0;
        headerReady = false;
        backupLength = 0;
        Arrays.fill(buffer, (byte) 0);
    }

    public static ReadCallback getListener() {

        return listener;
    }
}
