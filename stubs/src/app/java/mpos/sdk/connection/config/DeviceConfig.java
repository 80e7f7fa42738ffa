/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.connection.config;

/** Where the reader is: its Bluetooth address. */
public class DeviceConfig {
    private final String btAddress;

    public DeviceConfig(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getBtAddress() {
        return btAddress;
    }
}
