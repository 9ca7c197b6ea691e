/*
 * Tests queued transactions through TContext, whose static init and shutdown start and stop a job
 * manager, jobs folder and log shared by every TContext. A job-store repository is set up once in
 * a temp home before all tests. The first test keeps a job pending while the server is down and
 * through a client restart, then retrieves it. The second ends one job with a failing service and
 * another with a server that cannot be reached. The third calls finalize on a context.
 */
package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.repo.RepositoryBase;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ServerStandIn;

/** Queued calls through TContext and its job manager against the stand-in server. */
class TContextTest {

    @TempDir
    static Path home;

    /** The job store's repository goes to a temp folder, not the working directory. */
    @BeforeAll
    static void repositoryInTemp() throws Exception {
        // The home dir property points at the temp folder, where the repository config is then
        // written.
        System.setProperty("watt.server.homeDir", home.toString());
        File cnf = home.resolve("config/repository2.cnf").toFile();
        cnf.getParentFile().mkdirs();
        Values v = new Values();
        v.put("class", "com.wm.app.repo.FSRepositoryConfig");
        v.put("path", home.resolve("WmRepository2").toString());
        v.put("remote", "false");
        XMLCoder coder = new XMLCoder();
        // The config is written with OIDs on, as an XML Values file naming a file-system
        // repository under the temp home that is not remote.
        coder.setUseOIDs(true);
        coder.writeToFile(cnf, v);
        // The static repository field is cleared here and after all tests, so no repository set
        // elsewhere is used here or left behind.
        RepositoryBase._repository = null;
    }

    @AfterAll
    static void reset() {
        RepositoryBase._repository = null;
        System.clearProperty("watt.server.homeDir");
    }

    /** Takes the stopped server's port without listening on it, so no other server can turn up there. */
    private static Socket hold(int port) throws Exception {
        Socket s = new Socket();
        // Reuse-address lets the bind succeed while the just-closed port still has connections in
        // TIME_WAIT; the socket is bound but never listens, so connections to the port are
        // refused.
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return s;
    }

    @Test
    void queuedCallsRunAndOutliveAServerOutageAndAClientRestart() throws Exception {
        String jobs = home.resolve("jobs").toString();
        String log = home.resolve("tx.log").toString();
        ServerStandIn server = new ServerStandIn("4.6");
        server.start(0, 0);
        int port = server.getHttpPort();
        // Init comes before any TContext is made; the same jobs folder and log are passed again
        // after the restart below.
        TContext.init(jobs, log);
        TContext tc = new TContext();
        tc.connect("localhost:" + port, "Administrator", "manage");
        TCTest.doWork(tc);

        // the server goes down: the submitted job stays pending, through a restart of the client
        String tid = tc.startTx(5L);
        server.stop();
        Socket down = hold(port);
        Values in = new Values(new Object[][] {{"num1", "2"}, {"num2", "40"}});
        tc.submitTx(tid, "pub.math", "addInts", in);
        Thread.sleep(500);
        // Half a second after the submit, with the port held, the job is still PENDING rather than
        // done or failed.
        assertEquals("PENDING", tc.getTxStatus(tid));
        TContext.shutdown(true);

        // The second init uses the same jobs folder, as the retrieve of the earlier job id below
        // needs.
        TContext.init(jobs, log);
        server = new ServerStandIn("4.6");
        // The held socket is closed just before the new server binds the same port.
        down.close();
        server.start(port, 0);
        try {
            // A fresh TContext retrieves the job by its id alone: 2 plus 40 gives 42.
            assertEquals("42", new TContext().retrieveTx(tid, true).getString("value"));
        } finally {
            TContext.shutdown();
            server.stop();
        }
        String written = Files.readString(home.resolve("tx.log"));
        // The log must record a retry and a DONE entry for this job's id.
        assertTrue(written.contains("RETRY") && written.contains("DONE { TXRmtJob  tid=" + tid), written);
    }

    @Test
    void aFailingServiceAndAnUnreachableServerEndTheirJobs() throws Exception {
        ServerStandIn server = new ServerStandIn("4.6");
        server.start(0, 0);
        TContext.init(home.resolve("jobs").toString(), home.resolve("tx.log").toString());
        try {
            TContext tc = new TContext();
            tc.connect("localhost:" + server.getHttpPort(), "Administrator", "manage");
            String failing = tc.startTx(5L);
            Values bad = new Values(new Object[][] {{"num1", "x"}, {"num2", "1"}});
            // invokeTx reports the service failure at once as a ServiceException quoting the input
            // x.
            ServiceException e = assertThrows(ServiceException.class, () -> tc.invokeTx(failing, "pub.math", "addInts", bad));
            assertTrue(e.getMessage().contains("\"x\""), e.getMessage());

            String unreachable = tc.startTx(5L, 1);
            int port = server.getHttpPort();
            server.stop();
            try (Socket down = hold(port)) {
                tc.submitTx(unreachable, "wm.server", "ping", new Values());
                // With nothing listening, retrieving the waited-for job throws TXException and
                // leaves its status FAILED.
                assertThrows(TXException.class, () -> tc.retrieveTx(unreachable, true));
            }
            assertEquals("FAILED", tc.getTxStatus(unreachable));
            // An unknown transaction id is refused with InvalidRequestException.
            assertThrows(InvalidRequestException.class, () -> tc.endTx("nosuch"));
        } finally {
            TContext.shutdown();
            server.stop();
        }
    }

    @Test
    void aCollectedContextLeavesTheManagerToTheOthers() throws Throwable {
        TContext.init(home.resolve("jobs3").toString(), home.resolve("tx3.log").toString());
        try {
            // what the collector does with a job's copy of a context
            new TContext().finalize();
            TContext.resetLogFile(home.resolve("tx4.log").toString());
        } finally {
            TContext.shutdown();
        }
    }
}
