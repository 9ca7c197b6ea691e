/*
 * Drives HttpURLConnection against a local HttpServer started once for all tests. Each context
 * plays one server behaviour: echo, a login redirect that sets a cookie, Basic authentication, and
 * a fixed 503 error. The auth listener is static state shared by every connection, so it is reset
 * after each test. Other tests use a second local server as a proxy and check that the HttpHeader
 * command line prints request and response files.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpURLConnectionTest {

    /**
     * Bound to port 0 so that the system picks a free port; base then holds the scheme, host and
     * chosen port.
     */
    static HttpServer server;
    static String base;

    @BeforeAll
    static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies with the method and the request body, so a GET comes back as "GET ".
        server.createContext("/echo", ex -> reply(ex, 200, ex.getRequestMethod() + " "
            + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        // Sets a cookie and redirects with 302 to /home, which echoes the Cookie header it
        // receives.
        server.createContext("/login", ex -> {
            ex.getResponseHeaders().add("Set-Cookie", "ssnid=abc; path=/");
            ex.getResponseHeaders().add("Location", "/home");
            reply(ex, 302, "");
        });
        server.createContext("/home", ex -> reply(ex, 200, "cookie=" + ex.getRequestHeaders().getFirst("Cookie")));
        // Accepts only Basic credentials for joe; anything else gets a 401 with a Basic challenge.
        server.createContext("/secret", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (("Basic " + Base64.getEncoder().encodeToString("joe:pw".getBytes())).equals(auth)) {
                reply(ex, 200, "welcome");
            } else {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                reply(ex, 401, "no");
            }
        });
        server.createContext("/down", ex -> reply(ex, 503, "down"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer that there is no body; 0 would mean a chunked body.
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * The listener is static, so clearing it keeps one test's listener out of the next.
     */
    @AfterEach
    void noListener() {
        HttpURLConnection.setAuthListener(null);
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void getAndPost() throws IOException {
        HttpURLConnection get = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"));
        assertEquals("GET ", read(get.getInputStream()));
        assertEquals(200, get.getResponseCode());

        HttpURLConnection post = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"));
        post.setRequestMethod("POST");
        // setDoOutput comes before getOutputStream; the written body arrives in the echo.
        post.setDoOutput(true);
        post.getOutputStream().write("a=1&b=2".getBytes());
        assertEquals("POST a=1&b=2", read(post.getInputStream()));
    }

    @Test
    void redirectKeepsAndSendsCookie() throws IOException {
        // The connection follows the redirect and sends the stored cookie to /home. The jar holds
        // the one cookie, whose path / makes it match any path on the host.
        Vector jar = new Vector();
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/login"));
        c.setCookies(jar);
        assertEquals("cookie=ssnid=abc", read(c.getInputStream()));
        assertEquals(1, jar.size());
        assertTrue(((HttpCookie) jar.elementAt(0)).match(new URL(base + "/other")));
    }

    @Test
    void basicAuthThroughListener() throws IOException {
        // The listener receives the challenge text and returns an Authorization value, or null to
        // give up.
        HttpURLConnection.setAuthListener(challenge -> challenge.startsWith("Basic")
            ? "Basic " + Base64.getEncoder().encodeToString("joe:pw".getBytes()) : null);
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/secret"));
        assertEquals("welcome", read(c.getInputStream()));
    }

    @Test
    void wrongPasswordThroughListenerIsTriedOnce() throws IOException {
        int[] asked = {0};
        // The listener would supply bad credentials up to four times, but asked stays 1: the
        // connection retries once and then fails.
        HttpURLConnection.setAuthListener(challenge -> ++asked[0] < 5
            ? "Basic " + Base64.getEncoder().encodeToString("joe:bad".getBytes()) : null);
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/secret"));
        NetException e = assertThrows(NetException.class, c::getInputStream);
        assertTrue(e.getMessage().contains("Authorization Required"), e.getMessage());
        assertEquals(1, asked[0]);
    }

    @Test
    void errorsGiveNetException() throws IOException {
        // With no listener, a 401 raises NetException and a 503 raises one with Server Error,
        // while a 404 does not throw and its code stays readable.
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/secret"));
        NetException e = assertThrows(NetException.class, c::getInputStream);
        assertTrue(e.getMessage().contains("Authorization Required"), e.getMessage());
        HttpURLConnection d = HttpURLConnection.getHttpURLConnection(new URL(base + "/down"));
        assertTrue(assertThrows(NetException.class, d::getInputStream).getMessage().contains("Server Error"));
        HttpURLConnection n = HttpURLConnection.getHttpURLConnection(new URL(base + "/none"));
        n.getInputStream().close();
        assertEquals(404, n.getResponseCode());
    }

    @Test
    void proxyChallengeIsAnsweredByTheListener() throws IOException {
        int[] seen = {0};
        // A local server acting as a proxy: it counts requests, answers only one
        // Proxy-Authorization value, and otherwise returns 407 with a challenge.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            seen[0]++;
            if ("Basic cHJveHk6cHc=".equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
                reply(ex, 200, "proxied " + ex.getRequestURI());
            } else {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
                reply(ex, 407, "who");
            }
        });
        proxy.start();
        // The proxy is chosen through system properties, which are cleared in finally so that
        // later tests connect directly. The reply shows that the proxy receives the absolute URL.
        System.setProperty("watt.net.proxyHost", "127.0.0.1");
        System.setProperty("watt.net.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            HttpURLConnection.setAuthListener(challenge -> challenge.contains("proxy") ? "Basic cHJveHk6cHc=" : null);
            HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL("http://far.example/page"));
            assertEquals("proxied http://far.example/page", read(c.getInputStream()));

            int[] asked = {0};
            // With a wrong value the listener is asked once and the proxy sees two requests, the
            // first without credentials and one retry, before the IOException.
            HttpURLConnection.setAuthListener(challenge -> ++asked[0] < 5 ? "Basic cHJveHk6YmFk" : null);
            seen[0] = 0;
            HttpURLConnection d = HttpURLConnection.getHttpURLConnection(new URL("http://far.example/page"));
            IOException e = assertThrows(IOException.class, d::getInputStream);
            assertTrue(e.getMessage().contains("Proxy Authorization Required"), e.getMessage());
            assertEquals(1, asked[0]);
            assertEquals(2, seen[0]);
        } finally {
            System.clearProperty("watt.net.proxyHost");
            System.clearProperty("watt.net.proxyPort");
            proxy.stop(0);
        }
    }

    @Test
    void headerToolParsesAndPrintsAFile(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("resp.txt");
        Files.writeString(f, "HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: 0\r\n\r\n");
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            HttpHeader.main(new String[] {"resp", f.toString()});
        } finally {
            System.setOut(old);
        }
        String printed = out.toString();
        assertTrue(printed.contains("404") && printed.contains("Content-Type: text/plain"), printed);

        Files.writeString(f, "POST /orders/new?id=7 HTTP/1.1\r\nHost: h\r\n\r\n");
        // The buffer is reset inside try, so only the request output is checked.
        System.setOut(new PrintStream(out, true));
        try {
            out.reset();
            HttpHeader.main(new String[] {"req", f.toString()});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().startsWith("POST /orders/new?id=7 HTTP/1.1\r\nHost: h\r\n"), out.toString());
    }
}
