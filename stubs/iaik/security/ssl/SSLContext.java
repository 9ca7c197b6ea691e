/*
 * Stand-in for the SSL context of the commercial IAIK SSL toolkit, which no package registry serves.
 * Holds the settings the project makes and builds a JSSE socket from them:
 *  - cipher suites: those the JDK enables are used; when none of the given ones is left (the old SSL 3
 *    suites are all disabled in Java 17), the JDK's default suites apply;
 *  - protocol versions (0x0300 SSL 3, 0x0301 TLS 1.0, ...): versions below the minimum are turned off;
 *    a maximum of TLS 1.0, the newest the toolkit's callers name, lets the JDK's later TLS versions through;
 *  - the trust decider is the JSSE trust manager, and its key manager side gives the client certificate.
 */
package iaik.security.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext {

    protected CipherSuite[] enabledCipherSuites;
    protected int minVersion = 0x0300, maxVersion = 0x0301;
    protected SecureRandom random;
    protected X509TrustManager trustDecider;

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        enabledCipherSuites = suites;
    }

    public void setAllowedProtocolVersions(int min, int max) {
        minVersion = min;
        maxVersion = max;
    }

    public void setRandomGenerator(SecureRandom random) {
        this.random = random;
    }

    /** The decider of peer trust; when it is also an X509KeyManager it gives the own key and chain. */
    public void setTrustDecider(X509TrustManager decider) {
        trustDecider = decider;
    }

    /** Lays a client-mode JSSE socket with these settings over a connected plain socket. */
    javax.net.ssl.SSLSocket layer(Socket plain, String host, int port) throws IOException {
        try {
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            KeyManager[] km = trustDecider instanceof X509KeyManager ? new KeyManager[] {(KeyManager) trustDecider} : null;
            TrustManager[] tm = trustDecider != null ? new TrustManager[] {trustDecider} : null;
            ctx.init(km, tm, random);
            javax.net.ssl.SSLSocket s = (javax.net.ssl.SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
            s.setUseClientMode(true);
            if (enabledCipherSuites != null) {
                List<String> on = new ArrayList<>();
                List<String> have = Arrays.asList(s.getEnabledCipherSuites());
                for (CipherSuite cs : enabledCipherSuites)
                    if (have.contains(cs.getName()))
                        on.add(cs.getName());
                if (!on.isEmpty())
                    s.setEnabledCipherSuites(on.toArray(new String[0]));
            }
            List<String> protocols = new ArrayList<>();
            for (String p : s.getEnabledProtocols()) {
                int v = version(p);
                // With the default range 0x0300 to 0x0301, a JDK that enables TLSv1.2 (0x0303)
                // keeps it because the maximum is at least 0x0301. Names version() does not map
                // give 0 and fall below every minimum.
                if (v >= minVersion && (v <= maxVersion || maxVersion >= 0x0301))
                    protocols.add(p);
            }
            if (!protocols.isEmpty())
                s.setEnabledProtocols(protocols.toArray(new String[0]));
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("SSL setup failed: " + e, e);
        }
    }

    static int version(String protocol) {
        switch (protocol) {
            case "SSLv3": return 0x0300;
            case "TLSv1": return 0x0301;
            case "TLSv1.1": return 0x0302;
            case "TLSv1.2": return 0x0303;
            case "TLSv1.3": return 0x0304;
            default: return 0;
        }
    }
}
