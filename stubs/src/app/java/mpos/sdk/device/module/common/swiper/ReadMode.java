/*
 * Stand-in (outside code): part of the newland mPOS SDK, which is not public, written from what the
 * newland driver calls; it compiles with the app because it implements the pos.device API.
 */
package mpos.sdk.device.module.common.swiper;

public enum ReadMode {
    NONE
}
