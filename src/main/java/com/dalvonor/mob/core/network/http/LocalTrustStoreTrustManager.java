/*
 * Certificate trust check built from one platform X509TrustManager per given KeyStore. A chain
 * passes the standard check when any one of those managers accepts it. A server chain must then
 * also be non-empty, come with a non-empty authType, have a leaf whose subject DN starts with a
 * listed name, and contain only certificates valid at the current time. Each server-side failure
 * reaches the caller as a CertificateException wrapping the cause.
 */
package com.dalvonor.mob.core.network.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LocalTrustStoreTrustManager implements X509TrustManager {

    private static final String TAG = LocalTrustStoreTrustManager.class.getSimpleName();

    /**
     * These are compared with String.startsWith, so the asterisk is a literal character: a leaf DN
     * beginning CN=*.paytest.example matches, while CN=api.paytest.example does not.
     */
    private static final String[] TRUSTED_NAMES = new String[]{
            "CN=*.paygate.example",
            "CN=*.paygate-net.example",
            "CN=*.paytest.example",
    };
    private X509TrustManager[] trustManagers;

    public LocalTrustStoreTrustManager(KeyStore... trustStores) {
        try {
            // Passing no KeyStores, or null, fails at once with IllegalStateException, which the
            // catch below does not intercept, so trustManagers is never empty after construction.
            if (null != trustStores && trustStores.length > 0) {
                this.trustManagers = new X509TrustManager[trustStores.length];
                int i = 0;
                for (KeyStore trustStore : trustStores) {
                    // Each store gets its own factory; factory.init with a null KeyStore uses the
                    // platform default trust store.
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init(trustStore);
                    this.trustManagers[i] = this.findX509TrustManager(factory);
                    if (null == this.trustManagers[i]) {
                        throw new IllegalStateException("Couldn't find X509TrustManager");
                    }
                    i++;
                }
            } else {
                throw new IllegalStateException("Couldn't init LocalTrustStoreTrustManager");
            }
        } catch (GeneralSecurityException e) {
            // Algorithm or key store errors surface as an unchecked RuntimeException wrapping the
            // cause.
            throw new RuntimeException(e);
        }
    }

    private X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
        TrustManager trustManagers[] = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            if (trustManagers[i] instanceof X509TrustManager) {
                return (X509TrustManager) trustManagers[i];
            }
        }
        // A null result here makes the constructor throw IllegalStateException.
        return null;
    }

    private void checkTrusted(X509Certificate[] chain, String authType, boolean isClient) throws CertificateException {
        CertificateException e = null;
        boolean trusted = false;
        // Managers are tried in store order, and the first acceptance ends the loop. Example: with
        // two stores where the first rejects and the second accepts, the chain is trusted; if both
        // reject, the second manager's exception is rethrown.
        for (X509TrustManager trustManager : this.trustManagers) {
            try {
                if (isClient) {
                    trustManager.checkClientTrusted(chain, authType);
                } else {
                    trustManager.checkServerTrusted(chain, authType);
                }
                trusted = true;
                break;
            } catch (CertificateException ce) {
                e = ce;
            }
        }
        if (!trusted && e != null) {
            throw e;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.checkTrusted(chain, authType, true);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // The standard check runs first, so a chain that every wrapped manager rejects throws
        // here, before the name and validity checks.
        this.checkTrusted(chain, authType, false);
        Exception certificateException = null;
        if (null != chain && chain.length != 0) {
            if (null != authType && authType.length() != 0) {
                try {
                    boolean trust = false;
                    for (X509Certificate cert : chain) {
                        String subjectName = cert.getSubjectDN().getName();
                        for (String trustedName : TRUSTED_NAMES) {
                            // Prefix match on the subject DN string. Only the leaf certificate
                            // (the first in the chain) is matched.
                            if (cert == chain[0] && subjectName != null && subjectName.startsWith(trustedName)) trust = true;
                        }
                        // checkValidity runs on every certificate, so an expired or not-yet-valid
                        // intermediate also fails; its exception is caught below and ends the
                        // loop.
                        cert.checkValidity();
                    }
                    if (!trust) {
                        certificateException = new CertificateException("Server is not our server");
                    }
                } catch (Exception e) {
                    // In case of any exception simply deny access to the server.
                    certificateException = e;
                }
            } else {
                certificateException = new CertificateException("Authentication type is invalid.");
            }
        } else {
            certificateException = new CertificateException("Certificate chain is invalid.");
        }
        if (null != certificateException) {
            // Wrapping keeps the original exception, including the expiry ones, as the cause of
            // the thrown CertificateException.
            throw new CertificateException(certificateException);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> certificates = new ArrayList<>();
        // Issuers are concatenated in store order, and duplicates are not removed.
        for (X509TrustManager trustManager : this.trustManagers) {
            certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
        }
        X509Certificate[] certs = new X509Certificate[certificates.size()];
        return certificates.toArray(certs);
    }
}
