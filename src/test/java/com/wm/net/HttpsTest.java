/*
 * Checks HTTPS through HttpURLConnection against local HttpsServer instances whose certificates
 * come from Certs. The client trusts the CA certificates found in the directory named by
 * watt.security.CADir once CertManager.init runs. One test covers accepting a trusted server and
 * refusing a rogue or expired one; the other has the client offer the key and chain held by
 * TrustManager when the server demands a client certificate.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.wm.cert.CertManager;
import com.wm.cert.Certs;
import com.wm.security.TrustManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLParameters;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpsTest {

    /**
     * Starts an HTTPS server on a free port with a context built from server and issuer. When
     * clientCA is given, the server requires a client certificate and prefixes its reply with that
     * certificate's subject name.
     */
    static HttpsServer serve(Certs server, Certs issuer, Certs clientCA) throws Exception {
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(server.serverContext(issuer, clientCA)) {
            public void configure(HttpsParameters p) {
                SSLParameters sp = getSSLContext().getDefaultSSLParameters();
                sp.setNeedClientAuth(clientCA != null);
                p.setSSLParameters(sp);
            }
        });
        s.createContext("/", ex -> {
            String who = ex instanceof HttpsExchange && clientCA != null
                ? ((X509Certificate) ((HttpsExchange) ex).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName() + " " : "";
            byte[] b = (who + "secure " + ex.getRequestURI()).getBytes();
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        });
        s.start();
        return s;
    }

    @Test
    void trustsServerFromCADirAndRefusesOthers(@TempDir Path caDir) throws Exception {
        // The property must be set before CertManager.init so that the CA written here is loaded
        // as trusted.
        Certs ca = Certs.ca("CN=Test CA");
        ca.write(caDir.resolve("ca.der"));
        System.setProperty("watt.security.CADir", caDir.toString());
        CertManager.init();

        HttpsServer good = serve(ca.issue("CN=127.0.0.1"), ca, null);
        Certs rogue = Certs.ca("CN=Rogue CA");
        HttpsServer bad = serve(rogue.issue("CN=127.0.0.1"), rogue, null);
        // The offsets are minus two days and minus one day in milliseconds, and this certificate
        // must be refused just like the rogue one.
        HttpsServer expired = serve(new Certs("CN=127.0.0.1", ca, -2 * 86400000L, -86400000L), ca, null);
        try {
            URL u = new URL("https://127.0.0.1:" + good.getAddress().getPort() + "/x");
            HttpURLConnection c = HttpURLConnection.getHttpURLConnection(u);
            assertEquals("secure /x", new String(c.getInputStream().readAllBytes()));

            URL v = new URL("https://127.0.0.1:" + bad.getAddress().getPort() + "/x");
            // The rogue CA is not in the trusted directory, so the handshake fails with "untrusted
            // peer".
            IOException e = assertThrows(IOException.class, () -> HttpURLConnection.getHttpURLConnection(v).getInputStream());
            assertTrue(e.getMessage().contains("untrusted peer"), e.getMessage());

            URL w = new URL("https://127.0.0.1:" + expired.getAddress().getPort() + "/x");
            e = assertThrows(IOException.class, () -> HttpURLConnection.getHttpURLConnection(w).getInputStream());
            assertTrue(e.getMessage().contains("untrusted peer"), e.getMessage());
        } finally {
            good.stop(0);
            bad.stop(0);
            expired.stop(0);
        }
    }

    @Test
    void offersTheClientCertificateFromTrustManager(@TempDir Path dir) throws Exception {
        Certs ca = Certs.ca("CN=Test CA");
        ca.write(dir.resolve("ca.der"));
        System.setProperty("watt.security.CADir", dir.toString());
        CertManager.init();
        Certs client = ca.issue("CN=client");
        // The private key is written in its encoded form and the certificate through write;
        // loadKeyAndChain reads both paths back.
        Path key = Files.write(dir.resolve("client.key"), client.keys.getPrivate().getEncoded());
        Path cert = client.write(dir.resolve("client.crt"));

        HttpsServer server = serve(ca.issue("CN=127.0.0.1"), ca, ca);
        // The key and chain are global, so the previous value is restored in finally.
        Object saved = TrustManager.getKeyAndChain();
        try {
            TrustManager.setKeyAndChain(TrustManager.loadKeyAndChain(key.toString(), new String[] {cert.toString()}));
            URL u = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/me");
            // The server passes clientCA, so it demands the certificate, and the reply begins with
            // the client's subject.
            assertEquals("CN=client secure /me", new String(HttpURLConnection.getHttpURLConnection(u).getInputStream().readAllBytes()));
        } finally {
            TrustManager.setKeyAndChain(saved);
            server.stop(0);
        }
    }
}
