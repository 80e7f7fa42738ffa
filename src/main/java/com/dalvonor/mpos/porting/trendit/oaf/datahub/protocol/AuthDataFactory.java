/*
 * Keeps one shared instance that fills a fresh 8-byte array from SecureRandom on each gen3DES call
 * and stores it, so getPlaintext returns the latest bytes, or null before the first call.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

import java.security.SecureRandom;

public class AuthDataFactory {
    public static final int SIZE_3DES = 8;

    private static AuthDataFactory ourInstance = new AuthDataFactory();

    private SecureRandom random = new SecureRandom();
    private byte[] plaintext;

    public static AuthDataFactory getInstance() {
        return ourInstance;
    }

    private AuthDataFactory() {
    }

    public byte[] gen3DES() {
        byte[] data = new byte[SIZE_3DES];
        random.nextBytes(data);
        plaintext = data;
        return data;
    }

    public byte[] getPlaintext() {
        return plaintext;
    }
}
