/*
 * Checks certificate loading and chain trust. load feeds a test certificate's DER encoding into a
 * fresh X509CertIf. The first test writes a CA certificate into a temporary directory, names it in
 * watt.security.CADir and calls CertManager.init. It then builds a CA, intermediate and leaf chain
 * and checks validity, subject name parts and which chains count as trusted.
 */
package com.wm.cert;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.security.cert.wmChainVerifier;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CertManagerTest {

    static X509CertIf load(Certs c) throws Exception {
        X509CertIf x = CertManager.newInstance();
        x.initialize(new ByteArrayInputStream(c.cert.getEncoded()));
        return x;
    }

    @Test
    void loadsChecksValidityAndTrustsChainsFromTheCADir(@TempDir Path caDir) throws Exception {
        Certs ca = Certs.ca("CN=Test CA,O=Test,C=DE");
        ca.write(caDir.resolve("ca.der"));
        System.setProperty("watt.security.CADir", caDir.toString());
        // The CA directory property is set before init is called.
        CertManager.init();

        Certs mid = ca.issue("CN=Mid,O=Test,C=DE");
        X509CertIf leaf = load(mid.issue("CN=leaf.example,OU=Unit,O=Test,C=DE"));
        assertTrue(leaf.checkValidity());
        assertEquals("leaf.example", ((Name) leaf.getSubjectDN()).getCommonName());
        assertEquals("Unit", ((Name) leaf.getSubjectDN()).getOrgUnit());
        // The chain is ordered leaf first, then its issuer mid, whose own issuer is the CA from
        // the directory.
        assertTrue(CertManager.isTrustedChain(new X509CertIf[] {leaf, load(mid)}));

        // The offsets -2 * 86400000 and -86400000 ms are two days and one day. A certificate built
        // with them must fail checkValidity.
        X509CertIf expired = load(new Certs("CN=old", ca, -2 * 86400000L, -86400000L));
        assertFalse(expired.checkValidity());

        Certs other = Certs.ca("CN=Other CA");
        assertFalse(CertManager.isTrustedChain(new X509CertIf[] {load(other.issue("CN=x"))}));
        // a chain whose links are not signed by each other is refused
        assertFalse(CertManager.isTrustedChain(new X509CertIf[] {load(other.issue("CN=y")), load(mid)}));
    }

    @Test
    void chainVerifierWithoutCAsTrustsNoChain() throws Exception {
        // A wmChainVerifier built with no arguments must not trust even a self-issued CA
        // certificate.
        assertFalse(new wmChainVerifier().isTrustedChain(new X509Certificate[] {Certs.ca("CN=Other CA").cert}));
    }
}
