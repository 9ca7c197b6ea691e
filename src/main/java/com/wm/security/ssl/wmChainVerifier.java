package com.wm.security.ssl;

import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.LocalizedCertificateException;

import iaik.security.ssl.ChainVerifier;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
*
* This class customizes iaik.security.ssl.ChainVerifier.  This verifier
* allows trust at any position of the chain: if any certificate of the chain
* is in the trusted set, the chain is trusted.  Otherwise the chain is trusted
* if a trusted certificate has issued the last certificate of the chain.
*
*/
public class wmChainVerifier extends ChainVerifier{

    final static String ALLOW_EXPIRED_CERTIFICATES_PROP="watt.security.ssl.ignoreExpiredChains";

    final static String ENFORCE_EXTENSION_CHECKS_PROP="watt.security.cert.enforceExtensionChecks";

    final static boolean ALLOW_EXPIRED_CERTIFICATES_DEFAULT=false;

    final static boolean ENFORCE_EXTENSION_CHECKS_DEFAULT=false;


    /**
    *
    * If this is set to true expired certificates are accepted.
    */
    protected boolean  allowExpiredCertificates;


    /**
    *
    * If this is set to true certificates with unsupported critical
    * extensions are rejected.
    */
    protected boolean enforceExtensionChecks;



    public wmChainVerifier(){
        init();
    }



    protected void  init(){

        // Boolean.getBoolean is true only when the property equals "true", ignoring case; any
        // other set value gives false, and an unset property gives the default.
        allowExpiredCertificates=(System.getProperty(ALLOW_EXPIRED_CERTIFICATES_PROP)==null)?ALLOW_EXPIRED_CERTIFICATES_DEFAULT:Boolean.getBoolean(ALLOW_EXPIRED_CERTIFICATES_PROP);
        enforceExtensionChecks=(System.getProperty(ENFORCE_EXTENSION_CHECKS_PROP)==null)?ENFORCE_EXTENSION_CHECKS_DEFAULT:Boolean.getBoolean(ENFORCE_EXTENSION_CHECKS_PROP);
    }




    public boolean  getAllowExpiredCertificate(){

        return allowExpiredCertificates;
    }


    public boolean  getEnforceExtensionChecks(){

        return enforceExtensionChecks;
    }


    public boolean  getTrustByDefault(){

        return super.nullTrusted;
    }




    /**
    *
    * Method to sets if the chain verifier allows expired certs.
    *
    */
    public void  setAllowExpiredCertificate(boolean allow){

        allowExpiredCertificates=allow;
    }



    /**
    *
    * Method to sets if the chain verifier rejects certificates with
    * unsupported critical extensions.
    *
    */
    public void  setEnforceExtensionChecks(boolean enforceChecks){

        enforceExtensionChecks=enforceChecks;
    }


    /**
    *
    * Sets whether a null certificate is trusted.
    *
    */
    public void  setTrustByDefault(boolean trustByDefault){

        super.nullTrusted=trustByDefault;
    }





    /**
    *
    * Over riden the verifyCertificate method to throw a
    * localized exception for error 9001 when the chain is not linked properly.
    *
    */
    protected boolean verifyCertificate(X509Certificate cert, X509Certificate issuer) throws Exception {

        // Check the validity period of this certificate
        try{

            // Runs before the trust checks, so an expired certificate is rejected even if trusted
            // unless expiry is allowed. CertificateNotYetValidException is not caught and always
            // propagates.
            cert.checkValidity();
        }
        catch(CertificateExpiredException e){

            // Ok this certificate has expired; what to do!
            if (!allowExpiredCertificates){

                throw e;
            }
        }



        // Returns true only for a cached or trusted certificate; a certificate that merely
        // verifies against its issuer returns false.
        if(isCachedCertificate(cert)){
            return true;
        }

        if(isTrustedCertificate(cert)){
            return true;
        }

        // Extension checks are skipped for cached and trusted certificates.
        checkExtensions(cert);

        //If issuer is not null verify certificate against the issuer certificate
        if(issuer!=null){
            // A DN mismatch reports code 9001 before any signature check; cert.verify throws if
            // the issuer's key does not verify the signature.
            if(!cert.getIssuerDN().equals(issuer.getSubjectDN())){
                throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_CHAIN_BROKEN, "");
            }
            cert.verify(issuer.getPublicKey());
            return false;
        }
        return false;
    }




    /**
    *
    * X509.3 Extension checking is done here.
    *
    * @param cert The certificate that needs to be checked for validity.
    * @exception CertificateException
    *
    */
    protected void  checkExtensions(X509Certificate cert)  throws CertificateException{

        // Unsupported critical extensions are only rejected when the checks are enforced
        if(cert.hasUnsupportedCriticalExtension()){
            if(enforceExtensionChecks){
                throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_UNSUPPORTED_CRITICAL_EXT, "");
            }
        }
    }





    /**
    *
    * Checks to see if the chain is trusted.  If any of the certs that
    * make up the chain are in the trusted bag then the chain is trusted.
    *
    * This is over riden so that we trust certs in the chain even if they are at the top of
    * the chain.
    *
    *
    */
    public boolean  isTrustedChain(X509Certificate[] chain){


        // A null or empty chain is trusted only when null trust is enabled.
        if (chain == null || (chain.length == 0)){

            return super.nullTrusted;
        }

        int						len = chain.length;
        boolean					isTrust = false;
        X509Certificate			issuer = null;



        //check if the cert is in Trusted certs
        for (int i=0;i<len;i++){

            if (isTrustedCertificate(chain[i])){
                isTrust = true;
                break;
            }
            else{
                isTrust = false;

            }
        }


        //if we did not succeeded in the first step
        if (!isTrust){
            // Only the last certificate is checked for a trusted issuer; intermediate links are
            // not examined here.
            issuer = getIssuerCertificate(chain[len - 1]);
            if (issuer!=null){
                isTrust = true;
            }
            else{
                isTrust = false;
            }

        }


        return isTrust;
    }




    public void  removeTrustedCertificate(X509Certificate cert){

        if(cert==null){
            // A null argument disables null trust instead of removing a certificate.
            super.nullTrusted=false;
            return;
        }

        super.trustedCerts.remove(cert);
        // Cached certificates return true early in verifyCertificate, so the cache is cleared to
        // stop certificates accepted through the removed one from staying accepted.
        clearCachedCertificates();
    }



    public void  addTrustedCertificate(X509Certificate cert){

        if(cert==null){
            // A null argument enables null trust; adding trust cannot invalidate cached results,
            // so the cache is kept.
            super.nullTrusted=true;
            return;
        }

        // Each certificate is stored as both key and value, so lookups go through the
        // certificate's equals and hashCode.
        super.trustedCerts.put(cert,cert);
    }



    /**
    *
    * A null certificate is trusted only if null trust is enabled.
    *
    */
    protected boolean  isTrustedCertificate(X509Certificate cert){

        if(cert==null){

            return super.nullTrusted;
        }


        X509Certificate cmpCert=(X509Certificate) super.trustedCerts.get(cert);

        if(cmpCert==null){
            return false;
        }

        return cert.equals(cmpCert);
    }



    /**
    *
    * Returns the trusted certificate that issued and signed the given certificate,
    * or null if there is none.
    *
    */
    protected X509Certificate  getIssuerCertificate(X509Certificate cert){

        X509Certificate c=null;


        // Try all trusted certificates and see if we find one which matches the issuer DN
        // and whose key verifies the signature.
        Enumeration enumeration=super.trustedCerts.keys();
        while(enumeration.hasMoreElements()){

            c=(X509Certificate)enumeration.nextElement();

            if(cert.getIssuerDN().equals(c.getSubjectDN())){

                try{
                    // A failed verification is swallowed so the search continues with other
                    // trusted certificates sharing the issuer DN; the first match in enumeration
                    // order wins.
                    cert.verify(c.getPublicKey());
                    return c;
                }
                catch(Exception e){}
            }
        }

        return null;
    }





    /**
    *
    * Returns the subject DNs of all trusted certificates.
    *
    */
    public Enumeration  getTrustedPrincipals(){

        // Holds one subject DN per trusted certificate; the order follows the trusted set's
        // enumeration.
        Vector DNs=new Vector();
        Enumeration enumeration=super.trustedCerts.keys();

        while(enumeration.hasMoreElements()){

            DNs.addElement(((X509Certificate)enumeration.nextElement()).getSubjectDN());
        }

        return DNs.elements();
    }






}
