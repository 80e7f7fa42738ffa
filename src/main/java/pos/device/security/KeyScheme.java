/*
 * Key management schemes a security module can load keys under.
 */
package pos.device.security;

public enum KeyScheme {
    MKSK,
    DUKPT,
    FIXED
}
