/*
 * Encrypts, decrypts and verifies data with one RSA public key taken from an X.509 certificate in
 * the app assets, named by SdkConfig.certFile. The key is cached in a static field and loaded by
 * the first public call that finds it null. If loading fails the field stays null and later calls
 * try again. Crypto failures are printed and reported as null or false.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.dalvonor.smartpos.sdk.config.SdkConfig;

public class RsaUtils {

    /**
     * Public and mutable, so any caller can replace the key that all methods use; null means the
     * key is not loaded yet.
     */
    public static PublicKey publicKey = null;

    public static String encrypt(Context mContext, String rawText) {
        if (null == publicKey) {
            loadPublicKey(mContext);
        }
        return encryptWithKey(rawText, publicKey);
    }

    private static String encryptWithKey(String rawText, PublicKey publicKey) {
        try {
            // Empty text or a missing key gives null. With PKCS#1 padding the input may be at most
            // the key length in bytes minus 11, for example 245 bytes for a 2048-bit key; longer
            // text fails and returns null. Text uses the platform default charset.
            if (TextUtils.isEmpty(rawText) || publicKey == null) return null;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            return ByteArrayUtils.toHex(cipher.doFinal(rawText.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void loadPublicKey(Context mContext) {
        try {
            InputStream in = openCertStream(mContext);
            // A missing asset gives null here and leaves publicKey null.
            if (in == null) return;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            RsaUtils.publicKey = cert.getPublicKey();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean verify(Context mContext, String plainText, String signature) {
        if (null == publicKey) {
            loadPublicKey(mContext);
        }
        return publicKey != null && verifyWithKey(plainText, signature, publicKey);
    }

    private static boolean verifyWithKey(String plainText, String signature, PublicKey publicKey) {
        try {
            if (TextUtils.isEmpty(plainText) || TextUtils.isEmpty(signature) || publicKey == null) return false;

            // SHA1withRSA over the default-charset bytes of the plain text. The signature string
            // passes through RsaUtils2.base64Decode first, and any exception gives false.
            Signature sa = Signature.getInstance("SHA1WithRSA");
            sa.initVerify(publicKey);
            sa.update(plainText.getBytes());
            return sa.verify(RsaUtils2.base64Decode(signature.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static InputStream openCertStream(Context mContext) {
        // Returns null when the asset cannot be opened; otherwise the caller owns the stream and
        // closes it.
        InputStream in = null;
        try {
            in = mContext.getAssets().open(SdkConfig.certFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public static String decrypt(Context mContext, String hexCiphText) {
        if (null == publicKey) {
            loadPublicKey(mContext);
        }

        // Decrypting with the public key recovers data encrypted with the matching private key.
        return decryptWithKey(hexCiphText, publicKey);
    }

    private static String decryptWithKey(String hexCiphText, PublicKey publicKey) {
        try {
            if (TextUtils.isEmpty(hexCiphText) || publicKey == null) return null;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // Input hex is converted by ByteArrayUtils.fromHex. Only the listed crypto exceptions
            // are caught; runtime exceptions propagate to the caller.
            return new String(cipher.doFinal(ByteArrayUtils.fromHex(hexCiphText)));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }
}
