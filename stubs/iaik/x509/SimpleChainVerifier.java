/*
 * Stand-in for the simple certificate chain verifier of the commercial IAIK toolkit, which no package
 * registry serves. Keeps the trusted signers; checks extensions through the JDK certificate.
 */
package iaik.x509;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class SimpleChainVerifier {

    /** The trusted certificates, each mapped to itself. */
    protected Hashtable signers = new Hashtable();

    public void setTrustedCertificates(X509Certificate[] certs) {
        signers = new Hashtable();
        if (certs != null)
            for (int i = 0; i < certs.length; i++)
                addTrustedCertificate(certs[i]);
    }

    public void addTrustedCertificate(X509Certificate cert) {
        if (cert != null)
            signers.put(cert, cert);
    }

    public boolean isTrustedCertificate(X509Certificate cert) {
        return cert != null && signers.containsKey(cert);
    }

    /** Fails when the certificate at index has a critical extension that is not understood. */
    protected void checkExtensions(X509Certificate[] chain, int index) throws CertificateException {
        if (chain[index].hasUnsupportedCriticalExtension())
            throw new CertificateException("unsupported critical extension: " + chain[index].getSubjectX500Principal());
    }
}
