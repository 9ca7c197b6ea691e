/*
 * Runs the client Context against a ServerStandIn started anew for each test. The tests cover
 * plain and threaded calls for each pair of server version and rpc type, a connect reply that
 * lists cluster members, a refused login, a failing service, a call after disconnect, and a flow
 * that invokes a service through the client's namespace. The server field is set by start and
 * stopped after each test, so every test calls start before anything else.
 */
package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.util.Values;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;
import standin.ServerStandIn;

/** Remote calls through Context against the stand-in server, once for each body coder. */
class ContextTest {

    private ServerStandIn server;

    /**
     * Starts a server of the given version and returns the host string that connect takes, built
     * from the HTTP port the server reports.
     */
    private String start(String version) throws Exception {
        server = new ServerStandIn(version);
        server.start(0, 0);
        return "localhost:" + server.getHttpPort();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @ParameterizedTest
    @CsvSource({"3.0, 1", "4.6, 1", "4.6, 2"})
    void invokesAServiceWithEachCoder(String version, int rpcType) throws Exception {
        Context ctx = new Context(rpcType);
        ctx.connect(start(version), "Administrator", "manage");
        // The inputs are strings, and addInts returns their sum as a string: 2 and 40 give 42.
        IData in = IDataFactory.create(new Object[][] {{"num1", "2"}, {"num2", "40"}});
        IData out = ctx.invoke("pub.math", "addInts", in);
        assertEquals("42", IDataUtil.getString(out.getCursor(), "value"));
        // Makes the same call through invokeThreaded, whose Values result is read back with
        // getData.
        Values threaded = ctx.invokeThreaded("pub.math", "addInts", Values.use(in)).getData();
        assertEquals("42", threaded.getString("value"));
        ctx.disconnect();
    }

    @Test
    void aClusterReplyOfSuccessEndsTheCall() throws Exception {
        String host = start("4.6");
        Values members = new Values(new Object[][] {{"hosts", new Values[] {new Values(new Object[][] {{"host", "localhost"}})}}});
        // The connect service is replaced by one that answers ok with version 4.6 and a member
        // list holding the single host localhost.
        server.register("wm.server:connect", in -> IDataFactory.create(new Object[][] {{"$result", "ok"}, {"$version", "4.6"}, {"$members", members}}));
        AtomicInteger calls = new AtomicInteger();
        // The counter records how often the service runs; its reply carries cmresult 1 along with
        // the value.
        server.register("demo:once", in -> {
            calls.incrementAndGet();
            return IDataFactory.create(new Object[][] {{"cmresult", "1"}, {"value", "done"}});
        });
        Context ctx = new Context();
        ctx.connect(host, "Administrator", "manage");
        assertEquals("done", IDataUtil.getString(ctx.invoke("demo", "once", IDataFactory.create()).getCursor(), "value"));
        // A count of one shows that the reply with cmresult 1 ended the call and that it was not
        // sent again.
        assertEquals(1, calls.get());
        ctx.disconnect();
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        String host = start("4.6");
        // The bad password makes connect throw AccessException, so no context is left connected
        // here.
        assertThrows(AccessException.class, () -> new Context().connect(host, "Administrator", "wrong"));
    }

    @Test
    void failingServiceGivesItsMessage() throws Exception {
        Context ctx = new Context();
        ctx.connect(start("4.6"), "Administrator", "manage");
        IData in = IDataFactory.create(new Object[][] {{"num1", "x"}, {"num2", "1"}});
        ServiceException e = assertThrows(ServiceException.class, () -> ctx.invoke("pub.math", "addInts", in));
        // The non-numeric input x appears in quotes in the ServiceException message.
        assertTrue(e.getMessage().contains("\"x\""), e.getMessage());
    }

    @Test
    void aCallAfterDisconnectSaysWhy() throws Exception {
        Context ctx = new Context();
        ctx.connect(start("4.6"), "Administrator", "manage");
        ctx.disconnect();
        IData in = IDataFactory.create(new Object[][] {{"num1", "2"}, {"num2", "40"}});
        ServiceException e = assertThrows(ServiceException.class, () -> ctx.invoke("pub.math", "addInts", in));
        // Both the message and toString name the cause, so either one can be logged.
        assertTrue(e.getMessage().contains("Not connected"), e.getMessage());
        assertTrue(e.toString().contains("Not connected"), e.toString());
    }

    @Test
    void aFlowInvokesAServiceOfTheServerNamespace() throws Exception {
        Context ctx = new Context();
        ctx.connect(start("4.6"), "Administrator", "manage");
        Values invoke = new Values(new Object[][] {{"type", "INVOKE"}, {"service", "pub.math:addInts"}});
        // A flow root with one INVOKE node for pub.math:addInts is run by FlowState against the
        // namespace of the connected client's Query, with 2 and 3 as input, and the sum 5 lands in
        // the pipeline.
        FlowRoot root = FlowRoot.createRoot(new Values(new Object[][] {{"type", "ROOT"}, {"nodes", new Values[] {invoke}}}));
        FlowState st = new FlowState(root, ctx.getQuery().getNamespace(),
                IDataFactory.create(new Object[][] {{"num1", "2"}, {"num2", "3"}}));
        st.invoke();
        assertEquals("5", IDataUtil.getString(st.getPipeline().getCursor(), "value"));
        ctx.disconnect();
    }
}
