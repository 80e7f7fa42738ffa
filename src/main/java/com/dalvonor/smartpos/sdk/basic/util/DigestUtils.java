/*
 * Hashes strings or bytes with MD5, SHA-1 or SHA-256 and returns the digest as lowercase hex, two
 * digits per byte. The string overloads convert through ByteUtils.toBytes and pass into digest,
 * which picks the algorithm and formats with toHex. md5Hex has its own loop and logs its failure.
 * Both paths return an empty string when hashing fails.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import com.dalvonor.mob.core.log.LogCat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    public static final String MD5_ALGORITHM = "MD5";
    public static final String SHA1_ALGORITHM = "SHA-1";
    public static final String SHA256_ALGORITHM = "SHA-256";

    public static String sha1(String str) {
        return digest(SHA1_ALGORITHM, ByteUtils.toBytes(str));
    }

    public static String sha1(byte[] data) {
        return digest(SHA1_ALGORITHM, data);
    }

    public static String sha256(String data) {
        return digest(SHA256_ALGORITHM, ByteUtils.toBytes(data));
    }

    public static String md5(String data) {
        return digest(MD5_ALGORITHM, ByteUtils.toBytes(data));
    }

    public static String digest(String algorithm, byte[] bytes) {
        try {
            // A null or empty algorithm name falls back to SHA-256. Any exception, such as an
            // unknown algorithm name, yields an empty string instead of propagating.
            if (algorithm == null || algorithm.equals("")) {
                algorithm = SHA256_ALGORITHM;
            }
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            bytes = md.digest();
            return toHex(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * md5(data)的十六进制字符串
     */
    public static String md5Hex(byte[] data) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();
            StringBuilder buffer = new StringBuilder();
            // Each byte widens to a signed int in -128..127, so adding 256 maps negatives to
            // 0..255. Values under 16 get a leading zero, e.g. -1 becomes ff and 10 becomes 0a.
            for (int b : digest) {// 将128位摘要逐字节转换为16进制字符串
                if (b < 0) {
                    b += 256;
                }
                if (b < 16) {
                    buffer.append("0");
                }
                buffer.append(Integer.toHexString(b));
            }
            result = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            LogCat.e(e.toString());
        }

        return result;
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            // Masking with 0xFF drops sign extension, so byte -1 gives ff rather than ffffffff.
            // One-digit results such as 5 are padded to 05.
            String tmpHex = Integer.toHexString(data[i] & 0xFF);
            if (tmpHex.length() == 1) {
                sb.append("0");
            }
            sb.append(tmpHex);
        }
        return sb.toString();
    }

}
