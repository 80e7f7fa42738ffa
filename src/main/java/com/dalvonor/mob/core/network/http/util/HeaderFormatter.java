/*
 * Builds log text from a header map in the map's own iteration order, ending every line with a
 * newline. An empty map gives an empty string.
 */
package com.dalvonor.mob.core.network.http.util;

import java.util.Map;

/**
 * 头域格式化，用于日志输出。
 */
public class HeaderFormatter {

    /**
     * 每个头域一行："key: value"。
     */
    public static String format(Map<String, String> headers) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.append(header.getKey()).append(": ").append(header.getValue()).append("\n");
        }
        return builder.toString();
    }
}
