package com.wm.ext.iaik;

import com.wm.cert.X509CertIf;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.io.InputStream;
import java.security.Principal;
import java.security.PublicKey;
import java.util.Date;

/**
 * Every method delegates to gCert. Before initialize or setCertificate has run, the boolean checks
 * return false and the other methods throw NullPointerException.
 */
public class IAIKCert implements X509CertIf {
  protected X509Certificate gCert;

  public IAIKCert() {
  }

  public void initialize(InputStream bis) throws Exception {
    gCert = new X509Certificate(bis);
  }
  
  /**
   * Any other object type is ignored without notice, and the previous certificate stays in place.
   */
  public void setCertificate(Object cert) {
    if ( cert instanceof X509Certificate ) gCert = (X509Certificate)cert;
  }
  
  /**
   * The library's exception becomes false, so an expired certificate and a not-yet-valid one look
   * the same to the caller.
   */
  public boolean checkValidity() {
    boolean result = false;
    try { gCert.checkValidity(); result = true; }
    catch (Exception e) { }
    return ( result );
  }
  
  public boolean checkValidity(Date date) {
    boolean result = false;
    try { gCert.checkValidity(date); result = true; }
    catch (Exception e) { }
    return ( result );
  }
  
  /**
   * Returns the subject DN of X509 certificate.
   * 
   * @return Principal subject DN of X509Certificate.
   */
  public Principal getSubjectDN() {
    // The cast expects the library to return its own Name type, which is then wrapped in IAIKName.
    return ( new IAIKName( (Name) gCert.getSubjectDN() ) );
  }
  
  /**
   * Returns the issuer DN of the X509 certificate.
   * 
   * @return Principal issuer DN of X509Certificate.
   */
  public Principal getIssuerDN() {
    return ( new IAIKName( (Name) gCert.getIssuerDN() ) );
  }
  
  
  /**
   * Returns the earliest moment the certificate is valid.
   *  
   * @return Date earliest moment of certificate validity.
   */
  public java.util.Date getNotBefore() {
    return ( gCert.getNotBefore() );
  }
  
  
  /**
   * Returns the latest moment the certificate is valid.
   * 
   * @return Date latest moment of certificate validity.
   */
  public java.util.Date getNotAfter() {
    return ( gCert.getNotAfter() );
  }


  /**
   * Returns the X509 certificate's public key.
   * 
   * @return PublicKey public key of certificate.
   */
  public PublicKey getPublicKey() {
    return ( gCert.getPublicKey() );
  }
  
  
  /**
   * The signature is checked against the certificate's own key, so this passes only for a
   * self-signed certificate.
   */
  public boolean verify() {
    return ( verify( gCert.getPublicKey() ) );
  }
  
  
  public boolean verify(PublicKey pkey) {
    boolean result = false;
    try { gCert.verify(pkey); result = true; }
    catch (Exception e) { }
    return ( result );
  }
  
  
  /**
   * Returns the certificate's version.
   * 
   * @return int certificate version.
   */
  public int getVersion() {
    return ( gCert.getVersion() );
  }
  
  
  /**
   * Returns the certificate's fingerprint.
   * 
   * @return byte[] certificate fingerprint.
   */
  public byte[] getFingerprint() {
    return ( gCert.getFingerprint() );
  }
  
  
  public String toString() {
    return ( gCert.toString() );
  }

}
