/*
 * Creates a 1024-bit RSA key pair and hands out its parts: the public modulus as raw bytes and the
 * private key object. generateKeys must run first, because until then both keys are null.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public final class RsaKeyManager {

    private String charset = "UTF-8";
    private String algorithm = "RSA";
    private int keySize = 1024;
    private PublicKey publicKey;
    private PrivateKey privateKey;

    public final void generateKeys() {
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("No such algorithm-->[" + algorithm
                    + "]");
        }
        keyPairGen.initialize(keySize);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        this.publicKey = keyPair.getPublic();
        this.privateKey = keyPair.getPrivate();
    }

    // Modulus bytes without the leading sign byte.
    public final byte[] getPublicKeyBytes() {
        RSAPublicKey rsaPublicKey = (RSAPublicKey) this.publicKey;
        // BigInteger.toByteArray is two's complement, so a 1024-bit modulus with its top bit set
        // comes out as 129 bytes starting with 0x00; cutting the first two hex characters leaves
        // 128.
        String modulStr = ProtocolUtil.bytesToHex(rsaPublicKey.getModulus().toByteArray());
        return ProtocolUtil.hexToBytes(modulStr.substring(2, modulStr.length()));
    }

    public final PrivateKey getPrivateKey() {
        return this.privateKey;
    }

}
