/*
 * Runs the repository programs as separate JVMs and checks them end to end. startServer picks a
 * free loopback port, writes Repository.ini, runs CreateFSRepositoryConfig, then launches
 * RepositoryServer and polls the port until it accepts connections. The tests act as clients in
 * three ways: through Repository.getCurrent in this JVM, through the RepositoryUtility command
 * loop fed over stdin, and through a JNDI lookup. The static srv directory and server process are
 * shared by all tests; stopServer ends the process, nulls RepositoryBase._repository and clears
 * the home-directory property.
 */
package com.wm.app.repo;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository programs as they are started: CreateFSRepositoryConfig writes the configuration,
 * RepositoryServer serves it over RMI on a loopback port, and RepositoryUtility and this JVM are
 * its clients.
 */
class RepositoryServerTest
{
    @TempDir static File srv;
    static Process server;

    static ProcessBuilder java(String... args) throws Exception
    {
        // Uses the running JVM's java binary. The classpath puts the code source of
        // RepositoryServer ahead of the test classpath.
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", new File(RepositoryServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + System.getProperty("java.class.path")));
        Collections.addAll(cmd, args);
        // The child runs in srv, and stderr is merged into stdout so one stream holds all of its
        // output.
        return new ProcessBuilder(cmd).directory(srv).redirectErrorStream(true);
    }

    static String run(String input, String... args) throws Exception
    {
        Process p = java(args).start();
        // Closing stdin after writing gives the child end of input. All output is read before
        // waitFor so the child cannot block on a full pipe.
        p.getOutputStream().write(input.getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    @BeforeAll
    static void startServer() throws Exception
    {
        int port;
        // Binding port 0 lets the OS choose a free loopback port. The socket is closed again at
        // once so the server can bind that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Files.writeString(new File(srv, "Repository.ini").toPath(), "path=WmRepository\nremote=true\nserver=s1\n"
            + "s1.hostname=127.0.0.1\ns1.port=" + port + "\ncluster=s1\n");
        new File(srv, "config").mkdirs();
        run("", CreateFSRepositoryConfig.class.getName());
        assertTrue(Files.readString(new File(srv, "config/repository2.cnf").toPath()).contains("FSRepositoryConfig"));

        String policy = RepositoryServer.class.getResource("/com/wm/app/repo/repository.policy").toString();
        // The security policy is passed as a URL to a classpath resource, and the server logs to
        // logs/repo.log under srv.
        server = java("-Djava.security.policy=" + policy, RepositoryServer.class.getName(), "-log", "logs/repo.log").start();
        long end = System.currentTimeMillis() + 30000;
        // Retries the connect every 200 ms. It fails with the server's output if the process has
        // exited, and fails after 30 s.
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                assertTrue(server.isAlive(), () -> output(server));
                assertTrue(System.currentTimeMillis() < end, "server did not start");
                Thread.sleep(200);
            }
        }
        // Makes clients in this JVM read the same Repository.ini under srv. It also nulls
        // RepositoryBase._repository so no repository set earlier stays in place.
        System.setProperty("watt.server.homeDir", srv.getPath());
        RepositoryBase._repository = null;
    }

    static String output(Process p)
    {
        // readAllBytes returns only once the process closes its output. It is therefore called
        // only from the message supplier, which JUnit evaluates only when the assertion fails.
        try (InputStream in = p.getInputStream()) {
            return new String(in.readAllBytes());
        } catch (Exception e) {
            return e.toString();
        }
    }

    @AfterAll
    static void stopServer()
    {
        if (server != null)
            server.destroy();
        RepositoryBase._repository = null;
        System.clearProperty("watt.server.homeDir");
    }

    @Test
    void clientsShareTheServersDataAndTheUtilityExportsImportsAndDeletes() throws Exception
    {
        Repository repo = Repository.getCurrent();
        RepositoryContext ctx = repo.createContext("orders");
        Values v = new Values();
        v.put("qty", "12");
        ctx.put("o1", v);
        // No WmRepository appears in this JVM's working directory, so the put went to the remote
        // server and not to a local store.
        assertFalse(new File(System.getProperty("user.dir"), "WmRepository").exists());

        String out = run("display orders\nexport exp.dat\ndelete orders\ndisplay\nimport exp.dat\ndisplay orders o1\nend\n",
            RepositoryUtility.class.getName());
        // Splitting on the prompt gives one part per command. parts[1] is the output of "display
        // orders", parts[4] of "display" after the delete, and parts[6] of "display orders o1".
        String[] parts = out.split(">Enter cmd:");
        assertTrue(parts[1].contains("[orders]") && parts[1].contains("qty"), out);
        assertFalse(parts[4].contains("[orders]"), out);
        assertTrue(parts[6].contains("o1") && parts[6].contains("12"), out);

        // this client sees what the utility imported
        assertEquals("12", repo.getContext("orders").get("o1").getString("qty"));

        Hashtable env = new Hashtable();
        // The URL package prefix lets InitialContext resolve wmrepo: names. /orders/o1 yields the
        // entry as a ValuesContext whose keys are looked up as names.
        env.put(Context.URL_PKG_PREFIXES, "com.wm.app.repo.jndi");
        Object o = new InitialContext(env).lookup("wmrepo:/orders/o1");
        assertTrue(o instanceof ValuesContext, String.valueOf(o));
        assertEquals("12", ((ValuesContext) o).lookup("qty"));
    }

    @Test
    void anEmptyContextNameIsRefusedOnceNotRetried()
    {
        // The preemptive 20 s timeout turns a slow or endless refusal into a failure. The empty
        // name must end in a RepositoryException.
        assertTimeoutPreemptively(Duration.ofSeconds(20),
            () -> assertThrows(RepositoryException.class, () -> Repository.getCurrent().getContext("")));
    }
}
