/*
 * Stand-in for the key-and-certificate-chain holder of the commercial IAIK SSL toolkit, which no package
 * registry serves. Holds a private key with its X.509 chain (the owner's certificate first).
 */
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCert {

    protected X509Certificate[] chain;
    protected PrivateKey key;

    public KeyAndCert(X509Certificate[] chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }

    public X509Certificate[] getCertificateChain() {
        return chain;
    }

    public PrivateKey getPrivateKey() {
        return key;
    }
}
