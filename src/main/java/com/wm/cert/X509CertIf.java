package com.wm.cert;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

/**
 * An X.509 certificate of the configured certificate provider (watt.security.certProvider), made by
 * CertManager.newInstance(). Subject and issuer are com.wm.cert.Name objects.
 */
public interface X509CertIf {

    /** Reads a DER or PEM certificate. */
    void initialize(InputStream in) throws Exception;

    /** Takes a certificate object of the provider's own class; others are ignored. */
    void setCertificate(Object cert);

    boolean checkValidity();

    boolean checkValidity(Date date);

    /**
     * Typed as Principal, but the object is a com.wm.cert.Name; cast it to read the common name or
     * organization.
     */
    Principal getSubjectDN();

    /**
     * Also a com.wm.cert.Name; for a self-signed certificate it names the same entity as the
     * subject.
     */
    Principal getIssuerDN();

    Date getNotBefore();

    Date getNotAfter();

    PublicKey getPublicKey();

    /** True when the certificate is signed by its own key. */
    boolean verify();

    /** True when the certificate is signed by the given key. */
    boolean verify(PublicKey key);

    int getVersion();

    byte[] getFingerprint();
}
