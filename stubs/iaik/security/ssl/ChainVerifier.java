/*
 * Stand-in for the certificate chain verifier of the commercial IAIK SSL toolkit, which no package registry
 * serves. Holds what its subclass com.wm.security.ssl.wmChainVerifier works on: the trusted certificates,
 * the flag that says whether an empty chain is trusted, and the cache of certificates already verified.
 */
package iaik.security.ssl;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class ChainVerifier {

    protected boolean nullTrusted;
    protected Hashtable trustedCerts = new Hashtable();
    protected Hashtable cachedCerts = new Hashtable();

    protected boolean isCachedCertificate(X509Certificate cert) {
        return cert != null && cachedCerts.containsKey(cert);
    }

    public void clearCachedCertificates() {
        cachedCerts.clear();
    }
}
