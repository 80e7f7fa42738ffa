package com.dalvonor.smartpos.sdk.config;

import java.util.Collection;
import java.util.HashSet;

/**
 * Connection settings of the SDK, set per environment by setEnvironment. The service URL and the
 * timeout come from the system properties "sdk.serviceUrl" and "sdk.timeout"; without them the
 * gateway on this machine (127.0.0.1) is used.
 */
public class SdkConfig {

    public static Environment environment;

    /** Gateway address every request is posted to */
    public static String serviceUrl = System.getProperty("sdk.serviceUrl", "http://127.0.0.1:18080/gateway");

    /** Request timeout in ms */
    public static int timeout = Integer.getInteger("sdk.timeout", 30000);

    /** Gzip on requests */
    public static boolean gzipEnabled = false;

    /** Console log on */
    public static boolean testMode = true;

    /** File log on */
    public static boolean fileLogEnabled = true;

    /** Gateway RSA public key (X.509, Base64) */
    public static String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0QAyIz1P4pJz6jAzxIhwXbbT0ZZitOsCVUbx56cQ5h2r3Ca0WOP/DpThKgGnRpAgOptrvsKG8nq6u8esh/JPPjjh6Vy80VhBpbT1iVBy4AGUY8mBiHMhCnb5eqXhjleH6GS1/lqcEcvkWFzQiK2nsk9DDbELR3fx8d7pQ3LwCEjGS9KXjr2v0JViQfV0Sk24B1zPpLv86i7Lofffddaq/pweIQg+Vd+3Zc01ac4jCi0zLQlSQtFhpFatzD6J9dNCTSs06vy/ialPU1pUrOod4XOqt+BjfoeKkQwtdutf2+4NfViAC6FGLo6OTHdQC6GntWUxS7sCxb5C/24FI/Y43QIDAQAB";

    /** Asset holding the gateway's X.509 certificate, against which response signatures are checked */
    public static String certFile = "gateway.cer";

    /** bizTypes answered locally by their response class's buildMockResponse */
    public static Collection<String> whitelist = new HashSet<>();

    public static void setEnvironment(Environment env) {
        environment = env;
        serviceUrl = System.getProperty("sdk.serviceUrl", "http://127.0.0.1:18080/gateway");
        timeout = Integer.getInteger("sdk.timeout", 30000);
        testMode = env != Environment.ENV_TYPE_PRODUCTION;
        fileLogEnabled = true;
    }

    public enum Environment {
        ENV_TYPE_PRODUCTION("production"),
        ENV_TYPE_DEVELOPMENT("development"),
        ENV_TYPE_ST2("st2"),
        ENV_TYPE_ST2_OUT("st2_out"),
        ENV_TYPE_SANDBOX("sandbox");

        private final String label;

        Environment(String label) {
            this.label = label;
        }

        /** The environment of the label, or null when there is none */
        public static Environment fromLabel(String label) {
            for (Environment env : values()) {
                if (env.label.equals(label)) {
                    return env;
                }
            }
            return null;
        }
    }
}
