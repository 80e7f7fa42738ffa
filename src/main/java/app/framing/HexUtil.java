/*
 * Formats bytes as two-digit uppercase hex, optionally with spaces, and converts between signed
 * bytes and the 0–255 range.
 */
package app.framing;

public class HexUtil {

    public static String bytesToHex(byte[] byteArray) {
        return bytesToHexWithSpaces(byteArray, false);
    }

    public static String bytesToHexWithSpaces(byte[] byteArray, boolean enableSpaces) {
        String str = "";
        if (byteArray == null) {
            // A null array returns null rather than an empty string.
            return null;
        }


        for (byte b : byteArray) {
            String input = Integer.toHexString(b & 255);
            // Single-digit values are zero-padded, so 0x0A becomes "0A".
            if (input.length() == 1) input = "0" + input;
            if (enableSpaces) {
                str = str + input.toUpperCase() + " ";
            } else {
                str = str + input.toUpperCase();
            }


        }
        return str;
    }

    public static int unsignedByte(byte b) {
        return b & 255;
    }

    public static byte toByte(int value) {
        return (byte) (value & 255);
    }
}
