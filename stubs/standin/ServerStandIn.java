/*
 * Stand-in for the integration server that the service client and the message driver call. That
 * server is a host program these machines lack; this is a plain replacement on loopback that lets
 * the client's code run. It speaks the client's three wire protocols with the project's own coders:
 *  - POST /invoke/<ifc>/<svc>: Basic auth or the ssnid session cookie; the body in RPCBinCoder2,
 *    IDataBinCoder or XMLCoder, chosen by the request's Content-Type, the reply in the same coder;
 *    a failing service answers 200 with the $error keys.
 *  - POST /wm-message: an IDataBinCoder message {UUID, COMMAND, HEADER, BODY, ...}, answered with
 *    the same UUID and the output as BODY.
 *  - a raw socket port: the same messages, one IDataBinCoder record each way.
 * Its services really run: the session services of wm.server, a namespace held in memory for
 * wm.server.ns, and a few plain services that compute their output from their input.
 *
 * Start: java -cp "target/classes:target/lib/*" standin.ServerStandIn [httpPort [socketPort [version]]]
 * (defaults 5555, 5556, 4.6; user Administrator, password manage, or the system properties
 * standin.user and standin.password).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.driver.comm.b2b.socket.SocketLinkServer;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.lang.ns.NSName;
import com.wm.util.Base64;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;
import com.wm.util.comm.LinkParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServerStandIn {

    /** A service: input document to output document. */
    public interface Service {
        IData invoke(IData input) throws Exception;
    }

    private final String user = System.getProperty("standin.user", "Administrator");
    private final String password = System.getProperty("standin.password", "manage");
    private final String version;
    private final Map<String, Service> services = new HashMap<>();
    private final Set<String> sessions = Collections.synchronizedSet(new java.util.HashSet<>());
    private final Map<String, Values> nodes = Collections.synchronizedMap(new LinkedHashMap<>());
    private HttpServer http;
    private SocketLinkServer socketServer;

    public ServerStandIn(String version) {
        this.version = version;
        register("wm.server:connect", in -> session(true));
        register("wm.server:ping", in -> IDataFactory.create());
        register("wm.server:disconnect", in -> IDataFactory.create());
        register("wm.server:getServerNodes", in -> session(false));
        register("pub.math:addInts", in -> result(Long.toString(
                Long.parseLong(string(in, "num1")) + Long.parseLong(string(in, "num2")))));
        register("pub.string:concat", in -> result(string(in, "inString1") + string(in, "inString2")));
        register("pub.web:documentToRecord", in -> record(new com.wm.lang.xml.Document(
                string(in, "$xmldata"), null, null, false, true)));
        register("wm.server.ns:isNameValid", in -> out("valid", String.valueOf(validName(string(in, "nsName")))));
        registerNamespace();
    }

    /** Adds or replaces a service under its full name "ifc:svc". */
    public void register(String name, Service service) {
        services.put(name, service);
    }

    /** Starts the HTTP listener and, for a port above 0, the socket listener, on loopback. */
    public void start(int httpPort, int socketPort) throws IOException, CommException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/invoke/", this::handleInvoke);
        http.createContext("/wm-message", this::handleMessage);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(daemons()));
        http.start();
        if (socketPort > 0) {
            socketServer = new SocketLinkServer(new LinkParameters("127.0.0.1:" + socketPort));
            Thread t = daemons().newThread(this::acceptLinks);
            t.start();
        }
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (socketServer != null) {
            socketServer.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 5556;
        ServerStandIn server = new ServerStandIn(args.length > 2 ? args[2] : "4.6");
        server.start(httpPort, socketPort);
        System.out.println("stand-in server on 127.0.0.1:" + httpPort + " (http), " + socketPort + " (socket)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- protocol A

    private void handleInvoke(HttpExchange ex) throws IOException {
        String cookie = sessionCookie(ex.getRequestHeaders().getFirst("Cookie"));
        boolean inSession = cookie != null && sessions.contains(cookie);
        if (!inSession && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Integration Server\"");
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath().substring("/invoke/".length());
        int slash = path.lastIndexOf('/');
        String name = path.substring(0, slash) + ":" + path.substring(slash + 1);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream body = ex.getRequestBody()) {
            if (type.startsWith("application/x-wmidatabin")) {
                IDataCoder coder = new IDataBinCoder();
                coder.encode(reply, call(name, coder.decode(body)));
            } else {
                Coder coder = type.startsWith("text/xml") ? new XMLCoder(true) : new RPCBinCoder2();
                Values in = coder.decode(body);
                coder.encode(reply, Values.use(call(name, in == null ? null : in.getIData())));
            }
        }
        if (name.equals("wm.server:connect")) {
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            ex.getResponseHeaders().add("Set-Cookie", "ssnid=" + id + "; path=/");
        } else if (name.equals("wm.server:disconnect") && cookie != null) {
            sessions.remove(cookie);
        }
        send(ex, reply.toByteArray());
    }

    // ---------------------------------------------------------------- protocol B

    private void handleMessage(HttpExchange ex) throws IOException {
        if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))
                && sessionCookie(ex.getRequestHeaders().getFirst("Cookie")) == null) {
            ex.sendResponseHeaders(401, -1);
            ex.close();
            return;
        }
        IDataCoder coder = new IDataBinCoder();
        WmMessage request;
        try (InputStream body = ex.getRequestBody()) {
            request = WmMessage.createMessage(coder.decode(body));
        }
        WmMessage reply = answer(request);
        if ("wm.server:connect".equals(request.getCommand())) {
            ex.getResponseHeaders().add("Set-Cookie", "ssnid=" + UUID.randomUUID() + "; path=/");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        coder.encode(out, reply.getIData());
        send(ex, out.toByteArray());
    }

    // ---------------------------------------------------------------- protocol C

    private void acceptLinks() {
        while (true) {
            ILink link;
            try {
                link = socketServer.accept(0);
            } catch (CommException e) {
                return;
            }
            daemons().newThread(() -> serveLink((SocketLink) link)).start();
        }
    }

    private void serveLink(SocketLink link) {
        try {
            boolean authorized = false;
            while (true) {
                WmMessage request = (WmMessage) link.receive(false);
                IData hdr = request.getHeader();
                String auth = hdr == null ? null : (String) get(hdr, WmMessage.BASIC_AUTH_KEY);
                authorized |= auth != null && authorized("Basic " + auth);
                WmMessage reply;
                if (authorized) {
                    reply = answer(request);
                } else {
                    reply = WmMessage.createCorelatedMessage(request, error(new SecurityException("Authorization Required")));
                }
                IData replyHdr = IDataFactory.create();
                if ("wm.server:connect".equals(request.getCommand())) {
                    put(replyHdr, WmMessage.SESSION_RESPONSE_KEY, "ssnid=" + UUID.randomUUID() + "; path=/");
                }
                reply.setHeader(replyHdr);
                link.send(reply);
            }
        } catch (CommException e) {
            link.disconnect();
        }
    }

    private WmMessage answer(WmMessage request) {
        return WmMessage.createCorelatedMessage(request, call(request.getCommand(), request.getData()));
    }

    // ---------------------------------------------------------------- services

    /** Runs the named service; a failure becomes the $error keys of the output. */
    IData call(String name, IData input) {
        Service service = services.get(name);
        try {
            if (service == null) {
                throw new IllegalArgumentException("Service " + name + " not found");
            }
            IData out = service.invoke(input == null ? IDataFactory.create() : input);
            return out == null ? IDataFactory.create() : out;
        } catch (Exception e) {
            return error(e);
        }
    }

    private static IData error(Exception e) {
        IData info = IDataFactory.create();
        put(info, "$error", String.valueOf(e.getMessage()));
        put(info, "$localizedError", String.valueOf(e.getMessage()));
        put(info, "$errorType", e.getClass().getName());
        return out("$errorInfo", info);
    }

    private IData session(boolean connect) {
        IData out = IDataFactory.create();
        if (connect) {
            put(out, "$result", "ok");
            put(out, "$timeout", "1800000");
        }
        put(out, "$version", version);
        return out;
    }

    /** The elements under the node as a record: a leaf element gives its text, others a nested record. */
    private static IData record(com.wm.lang.xml.Node node) throws Exception {
        IData rec = IDataFactory.create();
        for (com.wm.lang.xml.Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != com.wm.lang.xml.Node.ELEMENT_NODE) {
                continue;
            }
            boolean leaf = true;
            for (com.wm.lang.xml.Node c = n.getFirstChild(); c != null && leaf; c = c.getNextSibling()) {
                leaf = c.getNodeType() != com.wm.lang.xml.Node.ELEMENT_NODE;
            }
            put(rec, n.getLocalName().toString(), leaf ? n.getText() : record(n));
        }
        return rec;
    }

    private static boolean validName(String name) {
        try {
            return name != null && NSName.create(name).getNodeName() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** wm.server.ns services over the nodes held here, keyed by their full names. */
    private void registerNamespace() {
        register("wm.server.ns:putNode", in -> {
            Values node = Values.use(in);
            nodes.put(String.valueOf(node.get("node_nsName")), node);
            return IDataFactory.create();
        });
        register("wm.server.ns:makeNode", in -> {
            Values node = Values.use(in);
            String name = String.valueOf(node.get("node_nsName"));
            if (nodes.containsKey(name)) {
                throw new IllegalStateException("Node " + name + " already exists");
            }
            nodes.put(name, node);
            return IDataFactory.create();
        });
        register("wm.server.ns:getNode", in -> {
            Values node = nodes.get(string(in, "name"));
            return out("node", node == null ? new Values() : node);
        });
        register("wm.server.ns:nodeExists", in -> out("status", String.valueOf(nodes.containsKey(string(in, "service")))));
        register("wm.server.ns:deleteNode", in -> {
            if (nodes.remove(string(in, "node_nsName")) == null) {
                throw new IllegalArgumentException("Node " + string(in, "node_nsName") + " does not exist");
            }
            return IDataFactory.create();
        });
        register("wm.server.ns:copyNode", in -> copy(in, false));
        register("wm.server.ns:moveNode", in -> copy(in, true));
        register("wm.server.ns:getNodes", in -> out("nodes", children(in)));
        register("wm.server.ns:getNodeList", in -> out("nodeList", children(in)));
        register("wm.server.ns:getEnabledPackages", in -> {
            List<String> names = new ArrayList<>();
            synchronized (nodes) {
                for (Values node : nodes.values()) {
                    String pkg = node.getString("node_pkg");
                    if (pkg != null && !names.contains(pkg)) {
                        names.add(pkg);
                    }
                }
            }
            Values[] pkgs = new Values[names.size()];
            for (int i = 0; i < pkgs.length; i++) {
                pkgs[i] = new Values(new Object[][] {{"pkg_name", names.get(i)}, {"enabled", "true"}});
            }
            return out("packages", pkgs);
        });
    }

    private IData copy(IData in, boolean move) {
        String source = string(in, "source");
        Values node = nodes.get(source);
        if (node == null) {
            throw new IllegalArgumentException("Node " + source + " does not exist");
        }
        Values copy = (Values) node.clone();
        String target = string(in, "target");
        copy.put("node_nsName", target);
        copy.put("node_pkg", string(in, "targetpkg"));
        if (move) {
            nodes.remove(source);
        }
        nodes.put(target, copy);
        return IDataFactory.create();
    }

    /** The nodes directly inside the interface named in the input (top level when none), of a package if named. */
    private Values[] children(IData in) {
        String ifc = string(in, "interface");
        String pkg = string(in, "package");
        List<Values> found = new ArrayList<>();
        synchronized (nodes) {
            for (Map.Entry<String, Values> e : nodes.entrySet()) {
                NSName name = NSName.create(e.getKey());
                String parent = name.getInterfaceName() == null ? null : name.getInterfaceName().toString();
                if ((ifc == null ? parent == null || parent.length() == 0 : ifc.equals(parent))
                        && (pkg == null || pkg.equals(e.getValue().getString("node_pkg")))) {
                    found.add(e.getValue());
                }
            }
        }
        return found.toArray(new Values[0]);
    }

    // ---------------------------------------------------------------- helpers

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        return (user + ":" + password).equals(Base64.decode(header.substring(6).trim()));
    }

    private static String sessionCookie(String cookie) {
        if (cookie == null || cookie.indexOf("ssnid=") < 0) {
            return null;
        }
        String id = cookie.substring(cookie.indexOf("ssnid=") + 6);
        int end = id.indexOf(';');
        return end < 0 ? id.trim() : id.substring(0, end).trim();
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        };
    }

    private static Object get(IData data, String key) {
        IDataCursor c = data.getCursor();
        Object v = c.first(key) ? c.getValue() : null;
        c.destroy();
        return v;
    }

    private static String string(IData data, String key) {
        Object v = get(data, key);
        return v == null ? null : v.toString();
    }

    private static void put(IData data, String key, Object value) {
        IDataCursor c = data.getCursor();
        c.last();
        c.insertAfter(key, value);
        c.destroy();
    }

    private static IData out(String key, Object value) {
        IData out = IDataFactory.create();
        put(out, key, value);
        return out;
    }

    private static IData result(String value) {
        return out("value", value);
    }
}
