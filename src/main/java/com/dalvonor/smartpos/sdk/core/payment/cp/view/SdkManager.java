package com.dalvonor.smartpos.sdk.core.payment.cp.view;

/**
 * Clean-up once a card screen has delivered its result and released the reader.
 */
public class SdkManager {

    /** Drops the sign-up screen held for the later calls of the session, which is finishing */
    public static void release() {
        SessionStore.putActivity(SessionStore.KEY_CP_SIGNUP_ACTIVITY, null);
    }
}
