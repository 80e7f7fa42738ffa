package app.util;

import java.nio.charset.StandardCharsets;

import app.pos.bridge.HexUtil;

public class HeaderUtils {

    /** A firmware file's header as hex: the magic text's ASCII bytes. */
    public static String build(String magic) {
        return HexUtil.bytesToHex(magic.getBytes(StandardCharsets.US_ASCII));
    }
}
