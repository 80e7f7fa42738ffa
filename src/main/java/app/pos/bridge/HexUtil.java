/*
 * Converts between byte arrays and hex strings, and encodes ints as hex text or as little-endian
 * byte arrays.
 */
package app.pos.bridge;

public class HexUtil {

    public static String bytesToHex(byte[] byteArray) {
        return bytesToHexWithSpaces(byteArray, false);
    }

    public static String bytesToHexWithSpaces(byte[] byteArray, boolean enableSpaces) {
        if (byteArray == null) {
            // A null array returns null rather than an empty string.
            return null;
        }
        String str = "";


        for (int i = 0; i < byteArray.length; i++) {

            String input = Integer.toHexString(byteArray[i] & 255);
            if (input.length() == 1) {
                input = "0" + input;
            }
            if (enableSpaces) {
                str = str + input.toUpperCase() + " ";
            } else {
                str = str + input.toUpperCase();
            }


        }
        return str;
    }

    public static byte hexCharToByte(char hex) {
        // A character outside 0-9 and A-F gives indexOf -1, which casts to byte -1. ORed into a
        // pair, it makes that byte 0xFF.
        return (byte) "0123456789ABCDEF".indexOf(hex);
    }

    public static byte[] hexToBytes(String hex) {
        char[] hexChars;

        // Null or empty input returns null, not an empty array.
        if (hex == null || hex.equals("")) {
            return null;
        }
        String hex2 = hex.toUpperCase();
        String hex3 = hex2.replace(" ", "");
        // Spaces and commas are removed after uppercasing, so "1a, 2b" parses as "1A2B".
        String hex4 = hex3.replace(",", "");
        // An odd number of digits drops the last one. For example, "1A2" gives one byte, 0x1A.
        byte[] byteArray = new byte[hex4.length() / 2];
        hexChars = hex4.toCharArray();
        for (int i = 0; i < byteArray.length; i++) {
            // The high digit is shifted into the upper nibble. For example, "1A" becomes (1 << 4)
            // | 10 = 0x1A.
            byteArray[i] = (byte) ((hexCharToByte(hexChars[i * 2]) << 4) | hexCharToByte(hexChars[(i * 2) + 1]));
        }
        return byteArray;
    }

    public static String intToHex(int value, boolean upperCase) {

        // Only a single digit is padded, so 10 gives "0a" or "0A". Negative values give eight
        // two's-complement digits.
        String hex = Integer.toHexString(value);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        if (upperCase) {
            return hex.toUpperCase();
        }
        return hex.toLowerCase();
    }

    /** Little-endian encoding of the lowest {@code size} bytes (1 to 4). */
    public static byte[] intToBytes(int intVal, int size) {
        byte[] intBuff = new byte[size];
        // Sizes outside 1 to 4 fall through and return an all-zero array of that length. For
        // example, intToBytes(0x1234, 2) gives {0x34, 0x12}.
        switch (size) {
            case 1:
                intBuff[0] = (byte) (intVal & 255);
                break;
            case 2:
                intBuff[0] = (byte) (intVal & 255);
                intBuff[1] = (byte) ((intVal >> 8) & 255);
                break;
            case 3:
                intBuff[0] = (byte) (intVal & 255);
                intBuff[1] = (byte) ((intVal >> 8) & 255);
                intBuff[2] = (byte) ((intVal >> 16) & 255);
                break;
            case 4:
                intBuff[0] = (byte) (intVal & 255);
                intBuff[1] = (byte) ((intVal >> 8) & 255);
                intBuff[2] = (byte) ((intVal >> 16) & 255);
                intBuff[3] = (byte) ((intVal >> 24) & 255);
                break;
        }
        return intBuff;
    }

    public static int unsignedByte(byte b) {
        return b & 255;
    }

    /** Same as unsignedByte. */
    public static int toInt(byte b) {
        return unsignedByte(b);
    }

    public static byte toByte(int value) {
        return (byte) (value & 255);
    }
}
