/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.manager;

public class SdkFactory {

    public static SdkManager create() {
        return new SdkManager();
    }
}
