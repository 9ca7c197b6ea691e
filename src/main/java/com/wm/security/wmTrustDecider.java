package com.wm.security;

import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;

import iaik.security.ssl.KeyAndCert;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * Decides for one outgoing SSL connection whether the peer is trusted, and which client certificate
 * to offer. A peer is trusted when every certificate of its chain is within its validity period and
 * CertManager finds the chain signed by one of the trusted CAs of watt.security.CADir. The client
 * certificate is the current thread's credentials from TrustManager, taken at init(); subclasses may
 * choose others in getKeyAndChain().
 */
public class wmTrustDecider extends X509ExtendedKeyManager implements X509TrustManager {

    /**
     * The only alias, since a decider holds at most one set of credentials.
     */
    static final String ALIAS = "client";

    protected KeyAndCert _credentials;

    /**
     * Must run before the handshake. Without it, _credentials stays null and no client certificate
     * is offered.
     */
    public void init() {
        getKeyAndChain();
    }

    /** Takes the credentials from TrustManager. */
    protected void getKeyAndChain() {
        _credentials = (KeyAndCert) TrustManager.getKeyAndChain();
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkTrusted(chain);
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkTrusted(chain);
    }

    /**
     * Used for both server and client chains. &= still calls checkValidity on every certificate
     * after the first one that fails.
     */
    void checkTrusted(X509Certificate[] chain) throws CertificateException {
        X509CertIf[] certs = CertManager.newInstanceArray(iaik.utils.Util.convertCertificateChain(chain));
        boolean valid = true;
        for (int i = 0; certs != null && i < certs.length; i++)
            valid &= certs[i].checkValidity();
        // The message names the peer's own certificate, the first of the chain.
        if (!valid || !CertManager.isTrustedChain(certs))
            throw new CertificateException("untrusted peer: "
                + (chain == null || chain.length == 0 ? "no certificate" : chain[0].getSubjectX500Principal().getName()));
    }

    /**
     * No issuers are proposed to the peer. Trust is decided in checkTrusted, not by this list.
     */
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // Null when there is no key, which sends no client certificate.
        return _credentials != null && _credentials.getPrivateKey() != null ? ALIAS : null;
    }

    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return _credentials != null ? new String[] {ALIAS} : null;
    }

    /**
     * alias is not checked, as ALIAS is the only one handed out.
     */
    public X509Certificate[] getCertificateChain(String alias) {
        return _credentials != null ? _credentials.getCertificateChain() : null;
    }

    public PrivateKey getPrivateKey(String alias) {
        return _credentials != null ? _credentials.getPrivateKey() : null;
    }

    /**
     * Never offers a server certificate: this decider is only for outgoing connections.
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }
}
