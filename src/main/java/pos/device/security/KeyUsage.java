/*
 * Usage categories given to SecurityModule.loadKey for a key.
 */
package pos.device.security;

public enum KeyUsage {
    USE_ACCOUNT,
    USE_ACCT_HASH,
    UNUSE_ACCOUNT,
    THREE_DIMENSIONS,
    YINJIA,
    PINBLOCK,
    YUNDONGJIA
}
