package app.ble;

import android.os.Build;

/**
 * Packet-size rules of the BLE link.
 */
public class BleUtils {

    /**
     * Before Android 5.0 a host cannot raise the link's MTU, so one write carries at most 20 bytes.
     */
    public static boolean isShortPacketDevice() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * A message longer than one packet is written in pieces (BleManager.writeData).
     */
    public static boolean needsLongWrite(byte[] value) {
        return value.length > BleManager.getInstance().packetLength;
    }
}
