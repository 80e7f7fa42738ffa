/*
 * Holds one in-memory RSA key pair, made by generateKeys and kept as base64 strings in the static
 * keyCache, and uses it to encrypt, decrypt, sign and verify with SHA1withRSA. A separate path
 * uses SdkConfig.publicKey instead: encryptPublicKey and encryptPublicKeyTwoParts cut the cached
 * public key into 240-character pieces and encrypt each through encryptSegment, and encryptBytes
 * encrypts raw data with it. Methods reading the cache return an empty string or false until
 * generateKeys has run, and the cache lasts only as long as the process. Failures caught in the
 * helpers are printed and come back as null.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.text.TextUtils;
import android.util.Base64;

import com.dalvonor.smartpos.sdk.config.SdkConfig;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public class RsaUtils2 {
    /**
     * Used for public-key encryption and for decryption. PKCS#1 v1.5
     * limits each call to one block of key bytes minus 11, which is 245 bytes for a 2048-bit key.
     */
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // 指定为RSA加密算法
    private static final String ALGORITHM = "RSA";
    // 密钥大小
    private static final int KEY_SIZE = 2048;
    /**
     * Map keys under which keyCache stores the base64 public and private key strings.
     */
    private static final String PUBLIC_KEY_NAME = "publicKey";
    private static final String PRIVATE_KEY_NAME = "privateKey";
    private static final String CHARSET = "UTF-8";
    // 存放密钥对的Map对
    private static final HashMap<String, String> keyCache;

    static {
        // One plain HashMap shared by all static methods without locking, so generateKeys must
        // finish before other threads read keys.
        keyCache = new HashMap<>();
    }

    public static String encryptPublicKey() {
        String publicKey = getPublicKey();
        // 公钥按240个字符分段加密，各段以;连接
        int allLen = publicKey.length();
        // Ceiling division: e.g. 398 characters give 398/240 = 1 plus 1 for the remainder 158, so
        // two segments, 0..240 and 240..398, joined by one semicolon. An empty cache gives zero
        // groups and an empty result.
        int groupNum = allLen / 240 + ((allLen % 240 > 0) ? 1 : 0);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groupNum; i++) {
            String group = publicKey.substring(i * 240, Math.min((i + 1) * 240, publicKey.length()));
            if (i != 0) {
                sb.append(";");
            }
            sb.append(RsaUtils2.encryptSegment(group));
        }

        return sb.toString();
    }

    public static String encrypt(String input) {
        String public_key = getPublicKey();
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(public_key)) {
            return "";
        }
        // The cached key string is parsed on every call. A parse failure returns an empty string,
        // while a failure inside encryptWithKey returns null.
        PublicKey publicKey = parsePublicKey(public_key);
        if (publicKey != null) {
            return encryptWithKey(input, publicKey);
        } else {
            return "";
        }
    }

    /**
     * Expects base64 ciphertext made with the cached public key. Returns null if decryption fails.
     */
    public static String decrypt(String privateInput) {
        String privateKey = getPrivateKey();
        // Empty input or no generated key gives an empty string, which differs from the null
        // returned when decryption fails.
        if (!TextUtils.isEmpty(privateInput) && !TextUtils.isEmpty(privateKey)) {
            return decryptWithPrivateKey(privateInput, privateKey);
        } else {
            return "";
        }
    }

    public static String sign(String signData) {
        String strKey = getPrivateKey();
        // Empty data or no generated key gives an empty string; otherwise the base64 signature
        // from signWithKey, or null on failure.
        if (!TextUtils.isEmpty(signData) && !TextUtils.isEmpty(strKey)) {
            return signWithKey(signData, strKey);
        } else {
            return "";
        }
    }

    public static boolean verify(String data, String sign) {
        try {
            PublicKey pubKey;
            String searchKey;
            // The assignment in the condition runs only once data and sign are non-empty, since &&
            // short-circuits. A missing or unparsable key, or any exception, gives false.
            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(sign) && !TextUtils.isEmpty(searchKey = getPublicKey())) {
                pubKey = parsePublicKey(searchKey);
            } else {
                return false;
            }
            if (pubKey != null) {
                Signature signature = Signature.getInstance("SHA1WithRSA");
                signature.initVerify(pubKey);
                // Both this line and signWithKey use getBytes with the default charset, so
                // signatures made by sign verify here.
                signature.update(data.getBytes());
                return signature.verify(base64Decode(sign.getBytes()));
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] base64Encode(byte[] value) {

        // Flag 0 is Base64.DEFAULT, which adds a newline every 76 output characters and at the
        // end. Those newlines stay in the cached key strings and count toward the 240-character
        // segments.
        return Base64.encode(value, 0);
    }

    public static byte[] base64Decode(byte[] value) {
        return Base64.decode(value, 0);
    }

    /**
     * 生成密钥对
     */
    public static Map<String, String> generateKeys() {
        String public_key, private_key;
        // 用于封装随机产生的公钥与私钥
        Map<String, String> map = keyCache;
        // 生成指定算法密钥的密钥生成器实例
        KeyPairGenerator kpg;
        SecureRandom sr = new SecureRandom();
        // Clearing first means a failed generation leaves the cache empty, so later calls behave
        // as if no keys exist.
        map.clear();
        try {
            kpg = KeyPairGenerator.getInstance(ALGORITHM);
            // 指定密钥大小和随机源初始化此密钥生成器
            kpg.initialize(KEY_SIZE, sr);
            KeyPair keyPair = kpg.generateKeyPair();
            //得到公钥
            PublicKey aPublic = keyPair.getPublic();
            //得到私钥
            PrivateKey aPrivate = keyPair.getPrivate();
            //将公钥转码
            public_key = new String(base64Encode(aPublic.getEncoded()), CHARSET);
            //将私钥转码
            private_key = new String(base64Encode(aPrivate.getEncoded()), CHARSET);

            map.put(PUBLIC_KEY_NAME, public_key);
            map.put(PRIVATE_KEY_NAME, private_key);

            // Returns keyCache itself, not a copy, so a caller that changes the map changes the
            // keys every other method uses.
            return map;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String encryptByPrivateKey(String input) {
        String privateKey = getPrivateKey();
        // Empty input or a missing private key gives an empty string; a failure inside
        // encryptWithPrivateKey gives null.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(privateKey)) {
            return "";
        } else {
            return encryptWithPrivateKey(input, privateKey);
        }
    }

    /**
     * 读取密钥信息
     */
    private static String getPrivateKey() {
        String privateKey = "";
        // An empty string stands for no key, which callers test with TextUtils.isEmpty.
        if (keyCache.containsKey(PRIVATE_KEY_NAME)) {
            privateKey = keyCache.get(PRIVATE_KEY_NAME);
        }
        return privateKey;
    }

    /**
     * 读取密钥信息
     */
    private static String getPublicKey() {
        String publicKey = "";
        if (keyCache.containsKey(PUBLIC_KEY_NAME)) {
            publicKey = keyCache.get(PUBLIC_KEY_NAME);
        }
        return publicKey;
    }

    /**
     * 得到私钥
     */
    private static PrivateKey parsePrivateKey(String privateKey) {
        PrivateKey privateKey1 = null;
        // Only the two checked exceptions are caught here. An IllegalArgumentException from
        // malformed base64 reaches the callers' catch-all blocks, and a null result makes their
        // Cipher or Signature init throw there.
        try {
            //先对密钥进行解码
            byte[] privateKey_byte = base64Decode(privateKey.getBytes());
            // 构造PKCS8EncodedKeySpec对象
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privateKey_byte);
            //指定的加密算法
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
            //取私钥的实例
            privateKey1 = keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return privateKey1;
    }

    /**
     * 得到公钥
     */
    private static PublicKey parsePublicKey(String publicKey) {

        // Empty input returns null without decoding. SdkConfig.publicKey also passes through here,
        // so it must be base64 of an X.509 key.
        if (!TextUtils.isEmpty(publicKey)) {
            PublicKey publicKey1 = null;
            try {
                //base64编码的公钥
                byte[] publicKey_byte = base64Decode(publicKey.getBytes());
                //RSA对加密库的默认公钥存放算法
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKey_byte);
                //指定的加密算法
                KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
                //取公钥密钥对象
                publicKey1 = keyFactory.generatePublic(x509KeySpec);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            }
            return publicKey1;
        } else {
            return null;
        }
    }

    private static String encryptWithKey(String input, PublicKey publicKey) {
        try {
            // 获取公钥和加密算法的密码器对象
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 初始化密码器（公钥加密模型）
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // 加密
            byte[] bytes = cipher.doFinal(input.getBytes());
            // 经过BASE64编码之后成为ASCCII串的密文
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String decryptWithPrivateKey(String securityData, String strKey) {
        try {
            PrivateKey privateKey = parsePrivateKey(strKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // Ciphertext is base64-decoded first, matching encryptWithKey's output, and the
            // plaintext is rebuilt with the default charset.
            byte[] deBytes = cipher.doFinal(base64Decode(securityData.getBytes()));
            return new String(deBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encryptWithPrivateKey(String input, String strKey) {
        try {
            PrivateKey privateKey = parsePrivateKey(strKey);
            // 获取私钥加密的密码器对象
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            // 初始化密码器（私钥加密模型）
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            // 加密
            byte[] bytes = cipher.doFinal(input.getBytes());
            // 经过BASE64编码之后成为ASCCII串的密文
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String signWithKey(String signData, String strKey) {
        try {
            PrivateKey privateKey = parsePrivateKey(strKey);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(signData.getBytes());
            byte[] sign = signature.sign();
            // DEFAULT flags end the signature string with a newline; verify decodes it back to the
            // raw bytes.
            return new String(base64Encode(sign));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encryptSegment(String data) {
        // Empty input is returned unchanged. Other segments are encrypted with
        // SdkConfig.publicKey, not the cached pair.
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        return encryptWithKeyString(data, SdkConfig.publicKey);
    }

    public static String encryptPublicKeyTwoParts() {
        String publicKey = getPublicKey();
        if (!TextUtils.isEmpty(publicKey)) {
            // Handles only keys under 240 characters or from 241 to 480. Exactly 240, or more than
            // 480, falls through to an empty string. E.g. 398 characters split into 240 and 158.
            if (publicKey.length() > 240 && publicKey.length() <= 240 * 2) {
                String firstPart = publicKey.substring(0, 240);
                String secondPart = publicKey.substring(240);
                return encryptSegment(firstPart) + ";" + encryptSegment(secondPart);
            } else if (publicKey.length() < 240) {
                return encryptSegment(publicKey);
            }
        }
        return "";
    }

    private static String encryptWithKeyString(String input, String strKey) {
        try {
            // A key that fails to parse comes back as null, which makes cipher.init throw, so the
            // method returns null.
            PublicKey publicKey = parsePublicKey(strKey);
            // 获取公钥和加密算法的密码器对象
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 初始化密码器（公钥加密模型）
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // 加密
            byte[] bytes = cipher.doFinal(input.getBytes());
            // 经过BASE64编码之后成为ASCCII串的密文
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptBytes(String data) {
        if (TextUtils.isEmpty(data)) {
            return new byte[0];
        }
        // Returns raw ciphertext without base64. Empty input gives an empty array and a failure
        // gives null, so callers must handle both.
        return encryptBytesWithKey(data, SdkConfig.publicKey);
    }

    private static byte[] encryptBytesWithKey(String data, String strKey) {
        try {
            PublicKey publicKey = parsePublicKey(strKey);
            // 获取公钥和加密算法的密码器对象
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 初始化密码器（公钥加密模型）
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // 加密
            return cipher.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
