package com.dalvonor.smartpos.sdk.core.device;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The drivers wait for a reader stand-in running on its own thread with SystemClock.sleep, so here
 * it sleeps for real, besides moving Robolectric's clock on.
 */
@Implements(SystemClock.class)
public class RealTimeSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
