/*
 * Options object passed to SecurityModule.calculateMac and loadKey.
 */
package pos.device.security;

public class SecurityOptions {
    public SecurityOptions(int options) {
    }
}
