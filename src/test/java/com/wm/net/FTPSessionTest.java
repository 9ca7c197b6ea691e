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

/**
 * Runs an embedded Apache FtpServer on loopback with one user whose home is a temporary directory.
 */
class FTPSessionTest {

    @Test
    void logsInListsPutsAndGets(@TempDir Path home) throws Exception {
        Files.writeString(home.resolve("there.txt"), "already here");
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        // Port 0 takes a free port. The real one is read back after start.
        lf.setPort(0);
        DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
        // The passive data address is kept on loopback as well, so transfers never leave the host.
        dc.setPassiveAddress("127.0.0.1");
        lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
        sf.addListener("default", lf.createListener());
        BaseUser joe = new BaseUser();
        joe.setName("joe");
        joe.setPassword("pw");
        joe.setHomeDirectory(home.toString());
        // Without WritePermission the STOR below would be refused.
        joe.setAuthorities(List.of(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(joe);
        sf.setUserManager(users);
        FtpServer server = sf.createServer();
        server.start();
        try {
            int port = sf.getListener("default").getPort();
            FTPSession ftp = new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 10000);
            assertTrue(ftp.isSignedOn());

            assertTrue(ftp.SvrConn("LIST", "", null));
            assertTrue(new String(ftp.getRcvData()).contains("there.txt"));

            // The upload body must be set before STOR is issued.
            ftp.setUsrData("put by the test".getBytes());
            assertTrue(ftp.SvrConn("STOR", "up.txt", null));
            assertEquals("put by the test", Files.readString(home.resolve("up.txt")));

            assertTrue(ftp.SvrConn("RETR", "there.txt", null));
            assertEquals("already here", new String(ftp.getRcvData()));
            // 257 is the FTP reply code carrying the current directory.
            assertEquals(257, ftp.ftpCmd("PWD"));
            ftp.disconnect();
            // The session can sign on again after disconnect.
            ftp.login();
            assertTrue(ftp.isSignedOn());

            // A rejected password fails the constructor itself.
            assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "wrong", 0, false, 10000));
        } finally {
            server.stop();
        }
    }

    @Test
    void serverThatClosesOrNeverGreetsIsAnError() throws Exception {
        try (java.net.ServerSocket ss = new java.net.ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
            // The first connection is closed at once. The second is accepted but never greeted for
            // 5 seconds.
            Thread t = new Thread(() -> {
                try {
                    ss.accept().close();
                    java.net.Socket silent = ss.accept();
                    Thread.sleep(5000);
                    silent.close();
                } catch (Exception ignored) {
                }
            });
            t.setDaemon(true);
            t.start();
            int port = ss.getLocalPort();
            // The 4-second limit is below the 5-second silence, so the second constructor must
            // give up on its own. The order matters: the first attempt meets the closing
            // connection, the second the silent one.
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(4), () -> {
                assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 0));
                assertThrows(ftpCException.class, () -> new FTPSession("127.0.0.1", port, "joe", "pw", 0, false, 500));
            });
        }
    }
}
