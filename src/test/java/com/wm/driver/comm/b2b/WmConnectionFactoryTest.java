package com.wm.driver.comm.b2b;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.driver.comm.b2b.http.HTTPConnectionParms;
import com.wm.driver.comm.b2b.socket.SocketConnectionParms;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.ServerStandIn;

/** The message driver over each of its links against the stand-in server. */
class WmConnectionFactoryTest {

    private static String value(IData out) {
        return IDataUtil.getString(out.getCursor(), "value");
    }

    @ParameterizedTest
    @CsvSource({"http, false", "http, true", "sock, false", "sock, true"})
    void sendsAndReceivesOverEachLink(String transport, boolean session) throws Exception {
        int sockPort;
        try (ServerSocket free = new ServerSocket(0)) {
            sockPort = free.getLocalPort();
        }
        ServerStandIn server = new ServerStandIn("4.6");
        server.start(0, sockPort);
        WmConnectionParms parms = transport.equals("http")
                ? new HTTPConnectionParms("localhost:" + server.getHttpPort(), new Properties())
                : new SocketConnectionParms("localhost:" + sockPort, new Properties());
        parms.setUseSession(session);
        parms.setUserCredentials("Administrator", "manage");
        parms.setQOS(WmConnectionParms.QOS_VOLATILE);
        WmConnection conn = WmConnectionFactory.create(parms);
        conn.setLinkReady();
        try {
            IData in = IDataFactory.create(new Object[][] {{"num1", "1"}, {"num2", "2"}});
            assertEquals("3", value(conn.sendReceive("pub.math:addInts", null, in)));
            String id = conn.send("pub.string:concat", null,
                    IDataFactory.create(new Object[][] {{"inString1", "a"}, {"inString2", "b"}}));
            assertEquals("ab", value(conn.receive(id, 0)));

            BlockingQueue<IData> handled = new ArrayBlockingQueue<>(1);
            conn.registerMessageHandler("pub.math:addInts", (link, msg) -> handled.add(msg.getData()));
            conn.sendOnly("pub.math:addInts", null, in);
            assertEquals("3", value(handled.poll(10, TimeUnit.SECONDS)));
        } finally {
            conn.disconnect();
            server.stop();
        }
    }
}
