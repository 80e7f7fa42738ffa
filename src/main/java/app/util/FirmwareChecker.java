package app.util;

import java.nio.charset.StandardCharsets;

import app.pos.bridge.HexUtil;

public class FirmwareChecker {

    /**
     * Checks a firmware image (hex) before it goes to the reader: 2 when it is no image (empty or
     * not hex), 1 when it does not carry the software and hardware versions the request names, 0
     * when it may be sent.
     */
    public static int check(String file, String appVersion, String hwVersion) {
        if (file == null || file.isEmpty() || file.length() % 2 != 0 || !file.matches("[0-9A-Fa-f]+")) {
            return 2;
        }
        String image = new String(HexUtil.hexToBytes(file), StandardCharsets.ISO_8859_1);
        return image.contains(appVersion) && image.contains(hwVersion) ? 0 : 1;
    }
}
