package base.util;

/**
 * The token of the running session, as last stored.
 */
public final class SessionStore {
    public static String token;

    private SessionStore() {
    }
}
