package com.dalvonor.smartpos.sdk.basic.util;

import java.nio.charset.StandardCharsets;

public class ByteUtils {

    /** UTF-8 bytes of the text */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
