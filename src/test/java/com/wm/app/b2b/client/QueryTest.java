/*
 * Walks one namespace session on a ServerStandIn. It reads the package and the pub.math:addInts
 * service, copies the service to demo:add and calls it, moves it to demo:sum, adds an interface
 * named docs, then deletes the moved node. Each step is checked with nodeExists or a listing, and
 * the finally block disconnects before stopping the server.
 */
package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.util.Values;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import standin.ServerStandIn;

/** Browsing and editing the stand-in server's namespace through Context.getQuery(). */
class QueryTest {

    /**
     * True when the full name of any node equals name exactly.
     */
    private static boolean holds(NSNode[] nodes, String name) {
        return Arrays.stream(nodes).anyMatch(n -> n.getNSName().getFullName().equals(name));
    }

    @Test
    void listsGetsPutsCopiesMovesAndDeletesNodes() throws Exception {
        ServerStandIn server = new ServerStandIn("4.6");
        server.start(0, 0);
        Context ctx = new Context();
        try {
            ctx.connect("localhost:" + server.getHttpPort(), "Administrator", "manage");
            Query q = ctx.getQuery();
            NSPackage pkg = q.getPackage("StandIn");
            // The server holds just one package, StandIn.
            assertEquals(1, q.getAllPackages().length);

            NSService add = (NSService) q.getNode(NSName.create("pub.math:addInts"));
            assertEquals("java", add.getServiceType().getType());
            assertTrue(holds(q.getRootNode().getNodes(), "pub"));
            assertTrue(holds(((NSInterface) q.getNode(NSName.create("pub"))).getNodes(), "pub.math"));

            NSName copy = NSName.create("demo:add");
            q.copyNode(add, pkg, copy);
            assertTrue(q.nodeExists(copy));
            Values out = ctx.invoke("demo", "add", new Values(new Object[][] {{"num1", "1"}, {"num2", "2"}}));
            // The copy runs like the original: 1 and 2 give 3.
            assertEquals("3", out.getString("value"));

            NSName moved = NSName.create("demo:sum");
            // After the move, the old name must be gone and the package's node list must include
            // the demo interface.
            q.moveNode(q.getNode(copy), pkg, moved, false);
            assertFalse(q.nodeExists(copy));
            assertTrue(holds(q.getNodes(pkg), "demo"));

            q.putNode(q.createInterface(pkg, NSName.create("docs")), false);
            assertTrue(q.nodeExists(NSName.create("docs")));

            q.deleteNode(q.getNode(moved));
            assertFalse(q.nodeExists(moved));
        } finally {
            ctx.disconnect();
            server.stop();
        }
    }
}
