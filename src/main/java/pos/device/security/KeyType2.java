/*
 * Kinds of key material accepted by SecurityModule.encryptData.
 */
package pos.device.security;

public enum KeyType2 {
    TR31_BLOCK,
    ENCRYPT_TMK,
    PRIVATE_KEY,
    MAIN_KEY,
    TRANSPORT_KEY,
    ICCARD
}
