/*
 * Computes a 16-bit CRC over a hex string. The string is split into byte values, and each byte is
 * XORed into the register and then shifted eight times. crc16Hex formats the result low byte
 * first, which is the order FrameBuffer compares against the received CRC bytes.
 */
package app.framing;

public class Crc16 {
    /** CRC-16 with initial value 0xFFFF and reflected polynomial 0xA001 over a hex string. */
    public static long crc16(String data) {
        long crc = 65535;
        int[] values = toIntArray(data);
        long i = 0;
        while (true) {
            long step = 1;
            if (i <= values.length - 1) {
                // This splits crc into its high and low byte and adds them back together, so for
                // the non-negative register the value is unchanged.
                long mixed = ((crc / 256) * 256) + (crc % 256);
                crc = mixed ^ values[(int) i];
                long bit = 0;
                long shifted = 0;
                while (true) {

                    long currentBit = bit;
                    if (currentBit <= 7) {
                        // step is always 1 here, so this is the bit about to be shifted out; when
                        // it is set, the polynomial 40961 (0xA001) is XORed in after the shift.
                        int lowBit = (int) (crc & step);


                        shifted = crc / 2;
                        crc = shifted;
                        if (lowBit == step) crc ^= 40961;
                        bit = currentBit + step;
                        step = 1;
                    } else {
                        break;
                    }
                }
                i++;
            } else {
                // The register never exceeds 16 bits, so the modulo leaves it as is.
                return crc % 65536;
            }
        }
    }

    /** Returns the CRC as hex, low byte first. */
    public static String crc16Hex(String dataString) {
        long crc = crc16(dataString.replace(" ", ""));


        int hi = (int) (crc / 256);
        int lo = (int) (crc % 256);

        // For example, crc 0x1234 gives lo 0x34 and hi 0x12, and the result is "3412"; a single
        // digit such as 0x5 is padded to "05". The digits are lowercase.
        String res = Integer.toHexString(lo).length() < 2 ? "0" + Integer.toHexString(lo) : Integer.toHexString(lo);


        return Integer.toHexString(hi).length() < 2 ? res + "0" + Integer.toHexString(hi) : res + Integer.toHexString(hi);
    }

    public static int[] toIntArray(String data) {
        String dataString = data.replace(" ", "");
        if (dataString.length() % 2 != 0) {
            dataString = dataString + " ";
        }
        int[] values = new int[dataString.length() / 2];
        for (int i = 0; i < values.length; i++) {
            // The mask keeps each parsed pair in 0..255.
            values[i] = Integer.parseInt(dataString.substring(i * 2, (i * 2) + 2), 16) & 255;
        }
        return values;
    }
}
