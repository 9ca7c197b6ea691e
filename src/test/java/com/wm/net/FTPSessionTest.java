package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPSessionTest {

    @Test
    void logsInListsPutsAndGets(@TempDir Path home) throws Exception {
        Files.writeString(home.resolve("there.txt"), "already here");
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, which is read back from the listener once the
        // server is running.
        lf.setPort(0);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        // Passive data connections are advertised on loopback so the client's data sockets reach
        // the same host.
        dc.setPassiveAddress("127.0.0.1");
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        BaseUser joe = new BaseUser();
        joe.setName("joe");
        joe.setPassword("pw");
        joe.setHomeDirectory(home.toString());
        // WritePermission is needed for STOR to create up.txt in the home directory.
        joe.setAuthorities(List.of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(joe);
        sf.setUserManager(users);
        FtpServer server = sf.createServer();
        server.start();
        try {
            int port = sf.getListener("default").getPort();
            FTPSession ftp = new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 10000);
            // The constructor has already connected and signed on by the time it returns.
            assertTrue(ftp.isSignedOn());

            // SvrConn runs a data-transfer command; LIST with an empty argument fills the receive
            // buffer with the home directory listing.
            assertTrue(ftp.SvrConn("LIST", "", null));
            assertTrue(new String(ftp.getRcvData()).contains("there.txt"));

            // The bytes to upload are staged with setUsrData before STOR sends them.
            ftp.setUsrData("put by the test".getBytes());
            assertTrue(ftp.SvrConn("STOR", "up.txt", null));
            assertEquals("put by the test", Files.readString(home.resolve("up.txt")));

            assertTrue(ftp.SvrConn("RETR", "there.txt", null));
            assertEquals("already here", new String(ftp.getRcvData()));
            // ftpCmd returns the server's numeric reply, and 257 is the standard FTP reply code
            // for a PWD answer.
            assertEquals(257, ftp.ftpCmd("PWD"));
            // disconnect followed by login must reopen the control connection using the
            // credentials the session kept.
            ftp.disconnect();
            ftp.login();
            assertTrue(ftp.isSignedOn());

            // A wrong password makes construction itself fail with ftpCException.
            assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "wrong", 0, false, 10000));
        } finally {
            server.stop();
        }
    }

    /**
     * Users created here get no write permission; names lets a test register a proxy-style user
     * name alongside joe.
     */
    private static FtpServer startProxyTestServer(FtpServerFactory sf, Path home, String... names) throws Exception {
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        for (String name : names) {
            BaseUser u = new BaseUser();
            u.setName(name);
            u.setPassword("pw");
            u.setHomeDirectory(home.toString());
            users.save(u);
        }
        sf.setUserManager(users);
        FtpServer server = sf.createServer();
        server.start();
        return server;
    }

    /** A port that nothing listens on. */
    private static int closedPort() throws Exception {
        // Binding to port 0 and closing the socket at once leaves a port number that was free a
        // moment ago and on which nothing is started.
        try (java.net.ServerSocket ss = new java.net.ServerSocket(0)) {
            return ss.getLocalPort();
        }
    }

    @Test
    void proxiedSessionReconnectsThroughTheProxyAfterADirectOne(@TempDir Path home) throws Exception {
        int closed = closedPort();
        // the server also stands in for the proxy, where type 1 logs in as user@host:port
        FtpServerFactory sf = new FtpServerFactory();
        // The second user name is the one the server receives when a session signs on through it
        // as a type 1 proxy for localhost on the closed port.
        FtpServer server = startProxyTestServer(sf, home, "joe", "joe@localhost:" + closed);
        int port = sf.getListener("default").getPort();
        System.setProperty("watt.net.ftpProxyHost", "127.0.0.1");
        System.setProperty("watt.net.ftpProxyPort", Integer.toString(port));
        System.setProperty("watt.net.ftpProxyType", "1");
        System.setProperty("watt.net.proxySkipList", "127.0.0.1");
        try {
            FTPSession proxied = new FTPSession("localhost", closed, "joe", "pw", 0, false, 10000);
            // A direct session made in between must not change where the proxied session
            // reconnects.
            assertTrue(new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 10000).isSignedOn());
            proxied.disconnect();
            proxied.login();
            // After signing on again, the control socket must still lead to the proxy port, not to
            // the closed target port.
            assertEquals(port, proxied.sock.getPort());
        } finally {
            System.clearProperty("watt.net.ftpProxyHost");
            System.clearProperty("watt.net.ftpProxyPort");
            System.clearProperty("watt.net.ftpProxyType");
            System.clearProperty("watt.net.proxySkipList");
            server.stop();
        }
    }

    @Test
    void clearedProxyHostConnectsDirectly(@TempDir Path home) throws Exception {
        int closed = closedPort();
        FtpServerFactory sf = new FtpServerFactory();
        FtpServer server = startProxyTestServer(sf, home, "joe");
        int port = sf.getListener("default").getPort();
        System.setProperty("watt.net.ftpProxyHost", "127.0.0.1");
        System.setProperty("watt.net.ftpProxyPort", Integer.toString(closed));
        System.setProperty("watt.net.ftpProxyType", "1");
        try {
            // With the proxy host set and its port closed, connecting fails even though the real
            // server is up.
            assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 10000));
            // Clearing only the host must suffice for a direct connection, even though the proxy
            // port and type are still set.
            System.clearProperty("watt.net.ftpProxyHost");
            assertTrue(new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 10000).isSignedOn());
        } finally {
            System.clearProperty("watt.net.ftpProxyHost");
            System.clearProperty("watt.net.ftpProxyPort");
            System.clearProperty("watt.net.ftpProxyType");
            server.stop();
        }
    }

    @Test
    void serverThatClosesOrNeverGreetsIsAnError() throws Exception {
        // Backlog 5 on loopback; the helper thread closes its first accepted client at once, then
        // accepts a second and keeps it silent for five seconds.
        try (java.net.ServerSocket ss = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            Thread t = new Thread(() -> {
                try {
                    ss.accept().close();
                    java.net.Socket silent = ss.accept();
                    Thread.sleep(5000);
                    silent.close();
                } catch (Exception ignored) {
                }
            });
            // Daemon, so the sleeping thread cannot keep the JVM running after the tests.
            t.setDaemon(true);
            t.start();
            int port = ss.getLocalPort();
            // The first attempt meets the closed connection and the second the silent one. The
            // second, with 500 as its last argument, must give up within the four-second
            // preemptive limit, before the five-second hold ends.
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(4), () -> {
                assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 0));
                assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 500));
            });
        }
    }
}
