/*
 * Stand-in for the X.509 certificate class of the commercial IAIK toolkit, which no package registry serves.
 * Parses with the JDK's CertificateFactory and hands every call on to the JDK certificate; the subject
 * and issuer are given as iaik.asn1.structures.Name.
 */
package iaik.x509;

import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

public class X509Certificate extends java.security.cert.X509Certificate {

    protected java.security.cert.X509Certificate cert;

    public X509Certificate(InputStream in) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
    }

    public X509Certificate(byte[] der) throws CertificateException {
        this(new ByteArrayInputStream(der));
    }

    /** Wraps a certificate of the JDK. */
    public X509Certificate(java.security.cert.X509Certificate cert) {
        this.cert = cert;
    }

    /** The SHA-1 digest of the encoded certificate. */
    public byte[] getFingerprint() {
        try {
            return MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        } catch (Exception e) {
            return null;
        }
    }

    public Principal getSubjectDN() { return new Name(cert.getSubjectX500Principal()); }
    public Principal getIssuerDN() { return new Name(cert.getIssuerX500Principal()); }
    public javax.security.auth.x500.X500Principal getSubjectX500Principal() { return cert.getSubjectX500Principal(); }
    public javax.security.auth.x500.X500Principal getIssuerX500Principal() { return cert.getIssuerX500Principal(); }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
        cert.checkValidity(date);
    }

    public int getVersion() { return cert.getVersion(); }
    public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    public Date getNotBefore() { return cert.getNotBefore(); }
    public Date getNotAfter() { return cert.getNotAfter(); }
    public byte[] getTBSCertificate() throws CertificateEncodingException { return cert.getTBSCertificate(); }
    public byte[] getSignature() { return cert.getSignature(); }
    public String getSigAlgName() { return cert.getSigAlgName(); }
    public String getSigAlgOID() { return cert.getSigAlgOID(); }
    public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    public int getBasicConstraints() { return cert.getBasicConstraints(); }
    public byte[] getEncoded() throws CertificateEncodingException { return cert.getEncoded(); }
    public PublicKey getPublicKey() { return cert.getPublicKey(); }
    public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
            NoSuchProviderException, SignatureException {
        cert.verify(key);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchProviderException, SignatureException {
        cert.verify(key, sigProvider);
    }

    public String toString() {
        return cert.toString();
    }
}
