package standin.gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the payment gateway's crypto: the sign source of a message (keys sorted, "sign"
 * and empty values left out, objects as {..} and arrays as [..], joined k=v with &amp;, tabs and
 * line breaks removed, MD5 as lowercase hex), SHA1withRSA signatures in Base64, and RSA PKCS#1.
 */
final class GatewaySigner {

    private GatewaySigner() {
    }

    /** The gateway's own key, whose certificate the SDK ships (assets/gateway.cer) */
    static PrivateKey loadGatewayKey() {
        try (InputStream in = GatewaySigner.class.getResourceAsStream("gateway-key.pk8")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(out.toByteArray()));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static PublicKey parsePublicKey(String base64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decode(base64)));
    }

    static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    static String signSource(JsonObject message) {
        String joined = join(message).replaceAll("[\t\n\r]", "");
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(JsonObject object) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getKey().isEmpty() && !"sign".equals(entry.getKey())) {
                keys.add(entry.getKey());
            }
        }
        Collections.sort(keys);
        StringBuilder out = new StringBuilder();
        for (String key : keys) {
            String value = text(object.get(key));
            if (!value.isEmpty()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(key).append('=').append(value);
            }
        }
        return out.toString();
    }

    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (element.isJsonObject()) {
            return "{" + join(element.getAsJsonObject()) + "}";
        }
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            StringBuilder out = new StringBuilder("[");
            for (int i = 0; i < array.size(); i++) {
                if (i != 0) {
                    out.append(',');
                }
                JsonElement item = array.get(i);
                out.append(item.isJsonObject() ? join(item.getAsJsonObject()) : item.getAsString());
            }
            return out.append(']').toString();
        }
        String value = element.getAsString();
        return value.trim().isEmpty() ? "" : value;
    }

    static String sign(String source, PrivateKey key) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(source.getBytes(StandardCharsets.UTF_8));
        return Base64.getMimeEncoder().encodeToString(signature.sign());
    }

    static boolean verify(String source, String sign, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(source.getBytes(StandardCharsets.UTF_8));
            return signature.verify(decode(sign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Decrypts one Base64 RSA/PKCS#1 block; works with either key of a pair */
    static String decrypt(String base64, java.security.Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(decode(base64)), StandardCharsets.UTF_8);
    }

    static String encrypt(String text, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
