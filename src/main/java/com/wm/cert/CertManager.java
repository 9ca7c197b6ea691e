package com.wm.cert;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;

/**
 * This class is used for instantiation of wm.server.Cert objects and management
 * of trusted CA (Certificate Authority) certificates.
 */
public final class CertManager {

    /**
     * Set once by init(); every newInstance() call builds an object of this class, so it must
     * implement X509CertIf.
     */
    private static Class gProviderCertClass;

    static final String DEF_PROVIDER = "com.wm.ext.iaik.IAIKCert";

    static {
        // Runs on first use of the class, so the provider and trusted CAs are ready before any
        // factory method is called.
        init();
    }

    /**
     * Called from the static initializer, this method loads the provider
     * class or it defaults to the IAIK one.  Also inits the trusted CA
     * certificates.
     */
    public static void init() {
        String provider = Config.getProperty("watt.security.certProvider");
        // A missing property becomes an empty string, which setProvider rejects, so the default
        // provider is used.
        provider = (provider == null ? "" : provider.trim());
        if (!setProvider(provider)) {
            // The default is tried only after the configured class fails to load; if both fail,
            // the provider class stays unset.
            setProvider(DEF_PROVIDER);
        }
        // Runs after the provider is chosen because loading CA files creates certificates through
        // newInstance().
        loadTrustedCAs();
    }

    /**
     * Sets the specified string as the X509 cerficate class.
     *
     * @param className  Class name of the X509 certificate provider.
     * @return  true if set, false otherwise.
     */
    static boolean setProvider(String className) {
        if (className == null || className.length() == 0)
            return false;
        try {
            // Only checks that the class loads; whether it implements X509CertIf shows up later as
            // a cast failure in newInstance().
            gProviderCertClass = Class.forName(className);
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a new X509CertIf certificate instance. Returns null on any
     * problem.
     *
     * @return  a new X509CertIf instance.
     */
    public static X509CertIf newInstance() {
        try {
            // Any failure, including a class that is not an X509CertIf or has no public no-arg
            // constructor, ends in a null return.
            return (X509CertIf) gProviderCertClass.newInstance();
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a new array of X509CertIf of the specified length filled with
     * X509CertIf objects. Returns null on any problem.
     *
     * @return  an array of X509CertIf certificates.
     */
    public static X509CertIf[] newInstanceArray(int len) {
        try {
            // The array's component type is the provider class itself, so only provider instances
            // can be stored in it.
            X509CertIf[] ret = ((X509CertIf[]) Array.newInstance(gProviderCertClass, len));
            for (int i = 0; i < ret.length; i++) {
                // A slot can hold null if newInstance() fails; the array is still returned.
                ret[i] = newInstance();
            }
            return ret;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a new array of X509CertIf of the same length as the specified
     * array of Object.  Returns null on any problem.
     *
     * @return  an array of X509CertIf certificates.
     */
    public static X509CertIf[] newInstanceArray(Object[] objs) {
        // An empty input gives null, not a zero-length array.
        if (objs == null || objs.length == 0)
            return null;
        X509CertIf[] ret = new X509CertIf[objs.length];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = CertManager.newInstance();
            // If newInstance() returned null this throws, since this method has no catch.
            ret[i].setCertificate(objs[i]);
        }
        return ret;
    }

    //-----------------------------------------------------------------
    //------------------------ Trusted CA mgt -------------------------
    //-----------------------------------------------------------------

    /**
     * Hashtable to hold the trusted CA certificates.  Key is the subject DN
     * toString() and value is the X509CertIf object.
     */
    static Hashtable gTrustedCAs;

    /**
     * This method is called from init() and parses the
     * watt.security.CADir property for the directory where the
     * trusted certs live.
     */
    static void loadTrustedCAs() {
        // Replaced on every call, so a reload drops all CAs loaded before it.
        gTrustedCAs = new Hashtable();
        String dirname = Config.getProperty("watt.security.CADir");
        dirname = (dirname == null ? "" : dirname.trim());
        if (dirname.length() == 0)
            return;
        File dir = new File(dirname);
        if (!dir.exists() || !dir.isDirectory())
            return;
        String[] filenames = dir.list();
        if (filenames == null || filenames.length == 0)
            return;
        // The separator is appended once so each entry name can be joined directly onto the
        // directory path.
        dirname = dirname + File.separator;
        for (int i = 0; i < filenames.length; i++) {
            try {
                FileInputStream fis = new FileInputStream(dirname + filenames[i]);
                X509CertIf cert = CertManager.newInstance();
                cert.initialize(fis);
                Name caName = (Name) cert.getSubjectDN();
                // Keyed by the trimmed subject DN; a later file with the same subject replaces the
                // earlier one.
                gTrustedCAs.put(caName.toString().trim(), cert);
            }
            // Log a bad certificate file and go on with the remaining ones.
            catch (Exception e) {
                // One unreadable or unparsable file is logged and skipped; loading continues with
                // the rest.
                JournalLogger.logDebugPlus(2, 3, Debug2.FAC_CERTIFICATE, filenames[i], e.getMessage());
            }
        }
    }

    /**
     * Returns TRUE if the specified certificate chain, starting with its
     * first certificate and with each certificate signed by the next one,
     * reaches a certificate signed by one of the trusted CA certificates.
     *
     * @return  TRUE if trusted, FALSE otherwise.
     */
    public static boolean isTrustedChain(X509CertIf[] cchain) {
        if (cchain == null)
            return false;
        for (int i = 0; i < cchain.length; i++) {
            // Each certificate's issuer is checked against the trusted set before moving up the
            // chain.
            Name n = (Name) cchain[i].getIssuerDN();
            if (n != null) {
                String issuer = n.toString().trim();
                // A match counts only if the certificate really verifies against the trusted CA's
                // public key.
                if (issuer != null && gTrustedCAs.containsKey(issuer)) {
                    X509CertIf caCert = (X509CertIf) gTrustedCAs.get(issuer);
                    if (cchain[i].verify(caCert.getPublicKey()))
                        return true;
                }
            }
            // With no trusted issuer, the chain goes on only if the next certificate exists and
            // signed this one; a gap or bad signature ends with false.
            if (i + 1 >= cchain.length || cchain[i + 1] == null
                    || !cchain[i].verify(cchain[i + 1].getPublicKey()))
                return false;
        }
        // Reached only when the array is empty.
        return false;
    }

}
