package com.wm.security.cert;

import com.wm.security.Util;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.LocalizedCertificateExpiredException;

import iaik.x509.SimpleChainVerifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This extends iaik.x509.SimpleChainVerifier to bring the CA loading
 * mechanism under the server's control.
 *
 */
public class wmChainVerifier extends SimpleChainVerifier implements Cloneable
{
    
    // config properties

    static final String ALLOW_EXPIRED_CHAINS_PROP   = "watt.security.ssl.ignoreExpiredChains";
    static final String ENFORCE_EXTENSIONS_CHECK_PROP	= "wm.security.cert.wmChainVerifier.enforExtensionChecks";
    static final String CHECK_ENTIRE_CHAIN_PROP	= "wm.security.cert.wmChainVerifier.checkEntireChain";
    static final String TRUST_BY_DEFAULT_PROP       = "watt.security.cert.wmChainVerifier.trustByDefault";
    
    // defaults

    static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT   = false;
    static final boolean ENFORCE_EXTENSIONS_CHECK_DEFAULT = false;
    static final boolean CHECK_ENTIRE_CHAIN_DEFAULT	= false;
    static final boolean TRUST_BY_DEFAULT_DEFAULT       = false;
    
    /**
     * The default instance, holding the Certificate Authorities
     */

    static wmChainVerifier Default;

    /**
     *
     * Set to true once init() has been called
     */

    static boolean initialized = false;

    /**
     *
     * This initializes the CA store if it hasn't been initialized
     * already.
     */

    public static synchronized void init()
    {
		// only once.

		if (initialized)
			return;

		Default = new wmChainVerifier();
		Default.loadDefaultAuthorities();

		initialized = true;
    }

    /**
     *
     * Loads all CAs in the config directory
     */

    protected void loadDefaultAuthorities()
    {
		String caDir	= Config.getProperty("watt.security.CADir");

		// blank config, don't do anything

		if (caDir == null || caDir.length() == 0)
			return;

		X509Certificate[] authorities	= Util.loadCertificatesFromDir(caDir);

		setTrustedCertificates(authorities);
    }

    /**
     *
     * Returns the default instance of this class. All uses of this
     * class within the kernel should go through this method.
     */

    public static synchronized wmChainVerifier getDefault()
    {
		if (!initialized)
			init();

		return Default;
    }

    /**
     *
     * Set to true if expired certificates within a cert chain need
     * to be accepted.
     */

    protected boolean _allowExpiredChains;

    /**
     *
     * Set to true if IAIK should not bypass extension checks
     */

    protected boolean _enforceExtensionChecks;

    /**
     *
     * Set to true if the entire chain is to be checked for trust
     * instead of just the peer cert.
     */

    protected boolean _checkEntireChain;

    /**
     *
     * does the verifier trust a server by default or not?
     *
     */

    protected boolean _trustByDefault;

    /**
     *
     * Public constructor
     */

    public wmChainVerifier()
    {
		super();

		updateFromProperties();

		/* create _trustedDNs only. */

		_trustedDNs	= new Hashtable();
    }

    /**
     *
     * Updates settings from the config properties
     */

    public void updateFromProperties()
    {
		_allowExpiredChains = (Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP)	== null)? ALLOW_EXPIRED_CHAINS_DEFAULT : Boolean.getBoolean(ALLOW_EXPIRED_CHAINS_PROP);
		_enforceExtensionChecks = (Config.getProperty(ENFORCE_EXTENSIONS_CHECK_PROP) == null)? ENFORCE_EXTENSIONS_CHECK_DEFAULT : Boolean.getBoolean(ENFORCE_EXTENSIONS_CHECK_PROP);
		_checkEntireChain = (Config.getProperty(CHECK_ENTIRE_CHAIN_PROP)	== null)? CHECK_ENTIRE_CHAIN_DEFAULT : Boolean.getBoolean(CHECK_ENTIRE_CHAIN_PROP);
		_trustByDefault = (Config.getProperty(TRUST_BY_DEFAULT_PROP) == null)? TRUST_BY_DEFAULT_DEFAULT : Boolean.getBoolean(TRUST_BY_DEFAULT_PROP);
    }

    /**
     *
     * Returns true if expired certificates within a cert chain need to
     * be accepted.
     */

    public boolean ignoreExpiredChains()
    {
		return _allowExpiredChains;
    }

    /**
     *
     * Returns true if IAIK extension checks are enforced.
     */

    public boolean enforceExtensionChecking()
    {
		return _enforceExtensionChecks;
    }

    /**
     *
     * Returns true if the entire cert chain is to be checked.
     */ 

    public boolean checkEntireChain()
    {
		return _checkEntireChain;
    }

    /**
     *
     * Returns true if the verifier trusts servers by default.
     */

    public boolean trustByDefault()
    {
		return _trustByDefault;
    }

    /**
     *
     * Set to true if expired certificates within a cert chain need
     * to be accepted.
     */

    public void allowExpiredChains(boolean allow)
    {
		_allowExpiredChains	= allow;
    }

    /**
     *
     * Turns extension checking on/off
     */

    public void setExtensionChecking(boolean enforce)
    {
		_enforceExtensionChecks = enforce;
    }

    /**
     *
     * Set to true if the entire chain is to be checked for trust
     * instead of just the peer cert.
     */

    public void checkEntireChain(boolean check)
    {
		_checkEntireChain = check;
    }

    /**
     * Turns trust on/off by default.
     */

    public void setTrustByDefault(boolean trust)
    {
		_trustByDefault = trust;
    }

    /**
     *
     * Performs checks specified by the SimpleChainVerifier class. A
     * failure is only reported when extension checks are enforced;
     * otherwise it is ignored.
     */

    protected void checkExtensions(X509Certificate[] chain,int index) throws CertificateException
    {
		try {
			super.checkExtensions(chain,index);
		}

		catch (CertificateException ce)	{
			if (_enforceExtensionChecks) {
				JournalLogger.logDebugPlus(2,7,Debug2.FAC_CERTIFICATE,chain[index].getSubjectDN().toString());
				throw ce;
			}

			// ignore
		}
    }

    /**
     *
     * Verifies the links, signatures, extensions and validity dates
     * of the chain.
     */

    public boolean verifyChain(X509Certificate[] chain,boolean reverse) throws CertificateException
    {
		int len	= chain.length;

		if (reverse) {
			X509Certificate[] tempChain	= new X509Certificate[len];

			for (int i = 0; i < len; i++)
				tempChain[i]	= chain[len - i - 1];

			// swap with passed in chain

			chain	= tempChain;
		}

		try {

			for (int i = 0; i < len; i++) {

			
				if (i > 0) {
					if (!chain[i].getSubjectDN().equals(chain[i-1].getIssuerDN()))
						throw new LocalizedCertificateException(CertificateExceptionBundle.class,CertificateExceptionBundle.CERT_CHAIN_BROKEN,"");
					else
						chain[i-1].verify(chain[i].getPublicKey());
				}
			
				/* verify signature of self-signed cert */

				if (chain[i].getSubjectDN().equals(chain[i].getIssuerDN())) {
					chain[i].verify(chain[i].getPublicKey());
				}

				// this controls the bypassing of default iaik.x509 extension checks

				checkExtensions(chain,i);
			
				// valid yet?

				try {
					chain[i].checkValidity();
				}

				catch (CertificateExpiredException ce) {
					if (!_allowExpiredChains) {
						JournalLogger.logDebugPlus(2,8,Debug2.FAC_CERTIFICATE,chain[i].getSubjectDN().toString());
						if (ce.getMessage() == null)
							throw new LocalizedCertificateExpiredException(CertificateExceptionBundle.class,CertificateExceptionBundle.CERT_EXPIRED,"",chain[i].getSubjectDN().toString());
						else
							throw ce;
					}

					// ignore expiry if allowed
				}

			}

		} // try

		catch (CertificateException ce) {
			throw ce;
		}

		catch (Exception e) {
			throw new LocalizedCertificateException(CertificateExceptionBundle.class,CertificateExceptionBundle.CERT_ERROR_IN_CHAIN,"");
		}

		return true;
    }

    /***********************************************************************
     *
     * Storage of DN->Certificate mappings for trust checking
     */

    protected Hashtable _trustedDNs;

    /**
     *
     * Overridden to create DN <-> Certificate mapping
     */

    public void addTrustedCertificate(X509Certificate certificate)
    {
		super.addTrustedCertificate(certificate);

		Vector v	= (Vector) _trustedDNs.get(certificate.getSubjectDN());

		if (v == null) {
			v	= new Vector();
			_trustedDNs.put(certificate.getSubjectDN(),v);
		}

		if (!v.contains(certificate))
			v.addElement(certificate);
    }

    /**
     *
     * Returns true if a cert of the chain is trusted or the last cert
     * is signed by a trusted CA.
     */

    public boolean isTrustedChain(X509Certificate[] chain) throws CertificateException
    {
		return isTrustedChain(chain,false);
    }

    public boolean isTrustedChain(X509Certificate[] chain,boolean reverse) throws CertificateException
    {
		if (signers == null || signers.size() == 0)
			return trustByDefault();		// nothing to be trusted/untrusted

		int len	= chain.length;
		int i;

		if (reverse) {
			X509Certificate[] tempChain	= new X509Certificate[len];

			for (i = 0; i < len; i++)
				tempChain[i] = chain[len - i - 1];

			// swap data

			chain	= tempChain;
		}

		for (i = 0; i < len; i++)
			if (isTrustedCertificate(chain[i]))
				return true;

		return isSignerTrusted(chain[i-1]);
    }

    /**
     *
     * Returns true if the certificate is signed by a trusted CA
     */

    public boolean isSignerTrusted(X509Certificate certificate)
    {
		if (certificate == null)
			return false;

		// get all certs registered against this Issuer DN in our store.
		Vector v = (Vector) _trustedDNs.get(certificate.getIssuerDN());
	
		if (v == null || v.size() == 0)
			return false;	// no trusted signers

		int len		= v.size();
		int i;

		for (i = 0; i < len; i++) {
			try {

				X509Certificate authority = (X509Certificate) v.elementAt(i);
				certificate.verify(authority.getPublicKey());

				return true;
			}

			catch (CertificateException ce)
				{		}

			catch (SignatureException se)
				{		}

			catch (NoSuchProviderException nspe)
				{		}

			catch (InvalidKeyException ike)
				{		}

			catch (NoSuchAlgorithmException nsae)
				{		}
		}

    	return false;
    }

	/**
	 * Return a copy of this chain verifier.
	 * @return A copy of this chain verifier
	 */
		

    public Object clone()
    {
		wmChainVerifier newObj = new wmChainVerifier();
		
		/* copy data from superclass as well */

		newObj.signers	= (Hashtable) super.signers.clone();

		newObj._trustedDNs = (Hashtable) _trustedDNs.clone();

		newObj._allowExpiredChains = _allowExpiredChains;
		newObj._checkEntireChain = _checkEntireChain;
		newObj._enforceExtensionChecks = _enforceExtensionChecks;
		newObj._trustByDefault = _trustByDefault;

		return newObj;
    }

}
