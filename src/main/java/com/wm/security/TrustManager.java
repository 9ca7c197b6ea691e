package com.wm.security;

import iaik.security.ssl.KeyAndCert;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Holds the client credentials (private key and certificate chain) that outgoing SSL connections
 * offer, and the manager that makes the trust deciders for them. The credentials are kept per
 * thread: callers set their own around each call and put the saved ones back afterwards.
 */
public class TrustManager {

    /**
     * Kept per thread, so concurrent calls with different client certificates do not see each
     * other's credentials.
     */
    private static final ThreadLocal current = new ThreadLocal();
    private static TrustDeciderManager manager;

    /** Makes the trust decider manager once. */
    public static synchronized void init() {
        // Synchronized, so threads calling it at the same time still make only one manager.
        if (manager == null)
            manager = new TrustDeciderManager();
    }

    public static TrustDeciderManager getManager() {
        // Makes the manager on first use, so init() need not be called beforehand.
        init();
        return manager;
    }

    /**
     * Loads a private key (DER, PKCS #8 or PKCS #1) and its certificate chain (the owner's
     * certificate first) from files. Returns null when no key path or no certificate is given.
     */
    public static Object loadKeyAndChain(String keyPath, String[] certPaths)
        throws CertificateException, IOException, InvalidKeyException {
        if (keyPath == null || certPaths == null || certPaths.length == 0)
            return null;
        // The chain keeps the order of certPaths. A file that cannot be read or parsed throws, and
        // nothing is returned.
        X509Certificate[] chain = new X509Certificate[certPaths.length];
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < certPaths.length; i++) {
            try (FileInputStream in = new FileInputStream(certPaths[i])) {
                chain[i] = (X509Certificate) cf.generateCertificate(in);
            }
        }
        return new KeyAndCert(chain, (java.security.PrivateKey) Util.loadRSAPrivateKey(keyPath));
    }

    /** Sets this thread's credentials (a KeyAndCert, or null for none). */
    public static void setKeyAndChain(Object keyAndChain) {
        // wmTrustDecider casts this value to KeyAndCert, so any other object fails when a
        // connection starts.
        current.set(keyAndChain);
    }

    public static Object getKeyAndChain() {
        return current.get();
    }
}
