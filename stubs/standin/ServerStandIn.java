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
 * Its services really run: the session services of wm.server, wm.server.ns over a namespace of
 * the project's com.wm.lang.ns nodes held in memory (each service here is one of its nodes), and
 * a few plain services that compute their output from their input.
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
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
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

    /**
     * Only this one user name and password are accepted, on all three protocols, and no access
     * list is looked at; the real server checks a store of many users and applies an access list
     * to each service.
     */
    private final String user = System.getProperty("standin.user", "Administrator");
    private final String password = System.getProperty("standin.password", "manage");
    private final String version;
    /**
     * Every node and package lives in this object's memory only and is gone when the process ends,
     * whereas the real server keeps its packages on disk from one start to the next.
     */
    private final Nodes namespace = new Nodes();
    /**
     * A session id stays in this set until a disconnect names it and never times out, though
     * connect reports a $timeout of 1800000 ms (30 minutes); the real server drops a session once
     * it has been idle past its timeout. Ids handed out on the socket port are never added here,
     * because that protocol authorizes each link instead.
     */
    private final Set<String> sessions = Collections.synchronizedSet(new java.util.HashSet<>());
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

    /** Adds or replaces a service under its full name "ifc:svc", as a node of package StandIn. */
    public void register(String name, Service service) {
        namespace.putNode(namespace.create(new Values(new Object[][] {{NSNode.KEY_NODE_NSNAME, name},
                {NSNode.KEY_NODE_PKG, "StandIn"}, {NSNode.KEY_NODE_TYPE, NSService.TYPE_KEY},
                {"svc_type", "java"}, {"svc_subtype", "default"}}), service));
    }

    /** Starts the HTTP listener and, for a port above 0, the socket listener, on loopback. */
    public void start(int httpPort, int socketPort) throws IOException, CommException {
        // Listening on loopback alone keeps other machines from reaching this server, unlike the
        // real server, whose listener by default takes connections on every interface.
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
        String cookie = sessionCookie(ex.getRequestHeaders().getFirst("Cookie"));
        if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))
                && (cookie == null || !sessions.contains(cookie))) {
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
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            ex.getResponseHeaders().add("Set-Cookie", "ssnid=" + id + "; path=/");
        } else if ("wm.server:disconnect".equals(request.getCommand()) && cookie != null) {
            sessions.remove(cookie);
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
        NSNode service = namespace.getNode(NSName.create(name));
        try {
            if (!(service instanceof NSService)) {
                throw new IllegalArgumentException("Service " + name + " not found");
            }
            IData out = ((NSService) service).invoke(input == null ? IDataFactory.create() : input);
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
            // Attributes are dropped, text beside child elements is dropped, and a repeated
            // element is put twice under the same key rather than as a list; the real service
            // keeps attributes in the record as well.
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

    /** wm.server.ns services over the namespace held here. */
    private void registerNamespace() {
        register("wm.server.ns:putNode", in -> {
            Values v = Values.use(in);
            NSNode old = namespace.getNode(NSName.create(v.getString(NSNode.KEY_NODE_NSNAME)));
            namespace.putNode(namespace.create(v, old instanceof Nodes.Svc ? ((Nodes.Svc) old).impl : null));
            return IDataFactory.create();
        });
        register("wm.server.ns:makeNode", in -> namespace.makeNode(namespace.create(Values.use(in), null)));
        register("wm.server.ns:getNode", in -> {
            NSNode node = namespace.getNode(NSName.create(string(in, "name")));
            return out("node", node == null ? new Values() : node.getValues());
        });
        register("wm.server.ns:nodeExists", in -> out("status",
                String.valueOf(namespace.nodeExists(NSName.create(string(in, "service"))))));
        register("wm.server.ns:deleteNode", in -> {
            namespace.deleteNode(existing(string(in, "node_nsName")));
            return IDataFactory.create();
        });
        register("wm.server.ns:copyNode", in -> copy(in, false));
        register("wm.server.ns:moveNode", in -> copy(in, true));
        register("wm.server.ns:getNodes", in -> out("nodes", children(in)));
        register("wm.server.ns:getNodeList", in -> out("nodeList", children(in)));
        register("wm.server.ns:getEnabledPackages", in -> {
            NSPackage[] pkgs = namespace.getAllPackages();
            Values[] list = new Values[pkgs.length];
            for (int i = 0; i < pkgs.length; i++) {
                list[i] = pkgs[i].getValues();
            }
            return out("packages", list);
        });
    }

    private NSNode existing(String name) throws NSException {
        NSNode node = namespace.getNode(NSName.create(name));
        if (node == null) {
            throw new NSException("Node " + name + " does not exist");
        }
        return node;
    }

    private IData copy(IData in, boolean move) throws NSException {
        NSNode node = existing(string(in, "source"));
        Values v = node.getValues();
        v.put(NSNode.KEY_NODE_NSNAME, string(in, "target"));
        v.put(NSNode.KEY_NODE_PKG, string(in, "targetpkg"));
        namespace.makeNode(namespace.create(v, node instanceof Nodes.Svc ? ((Nodes.Svc) node).impl : null));
        if (move) {
            namespace.deleteNode(node);
        }
        return IDataFactory.create();
    }

    /** The nodes directly inside the interface named in the input (top level when none), of a package if named. */
    private Values[] children(IData in) {
        String ifc = string(in, "interface");
        NSName parent = ifc == null || ifc.length() == 0 ? null : NSName.create(ifc);
        String pkg = string(in, "package");
        List<Values> found = new ArrayList<>();
        for (NSNode node : namespace.nodes()) {
            String at = folder(node.getNSName().getFullName());
            if ((parent == null ? at == null : parent.getFullName().equals(at))
                    && (pkg == null || node.getPackage() != null && pkg.equals(node.getPackage().getName()))) {
                found.add(node.getValues());
            }
        }
        return found.toArray(new Values[0]);
    }

    /** The folder that holds the named node ("a.b" for "a.b:c" and for "a.b.c"), or null at the top. */
    static String folder(String name) {
        int i = name.lastIndexOf(':');
        i = i < 0 ? name.lastIndexOf('.') : i;
        return i < 0 ? null : name.substring(0, i);
    }

    /**
     * The server's namespace: nodes of the project's com.wm.lang.ns classes, held in memory by
     * full name. A service node runs its implementation; a copied service runs the same one.
     */
    static final class Nodes extends Namespace {
        private final Map<String, NSNode> nodes = Collections.synchronizedMap(new LinkedHashMap<>());
        private final Map<String, NSPackage> packages = Collections.synchronizedMap(new LinkedHashMap<>());

        final class Svc extends NSService {
            final Service impl;

            Svc(Values values, Service impl) {
                super(Nodes.this, values);
                this.impl = impl;
            }

            public Values invoke(Values input) throws Exception {
                return Values.use(invoke(input.getIData()));
            }

            public IData invoke(IData input) throws Exception {
                // A node put or made through the namespace services has no code unless it replaces
                // or copies a service registered here, so calling it fails, whereas the real
                // server runs the service it stores.
                if (impl == null) {
                    throw new IllegalStateException("Service " + getNSName() + " has no implementation here");
                }
                return impl.invoke(input);
            }
        }

        /** A node from its values; a package that is not there yet is made. */
        NSNode create(Values v, Service impl) {
            createPackage(v.getString(NSNode.KEY_NODE_PKG));
            String type = v.getString(NSNode.KEY_NODE_TYPE);
            if (NSService.TYPE_KEY.equals(type)) {
                return new Svc(v, impl);
            }
            if (NSRecord.TYPE_KEY.equals(type)) {
                return NSRecord.createRecord(this, v);
            }
            return new NSNode(this, v) {};
        }

        List<NSNode> nodes() {
            synchronized (nodes) {
                return new ArrayList<>(nodes.values());
            }
        }

        public NSNode getNode(NSName name) {
            return name == null ? null : nodes.get(name.getFullName());
        }

        public boolean nodeExists(NSName name) {
            return getNode(name) != null;
        }

        /** Puts the node, and the interfaces above it that are not there yet. */
        public void putNode(NSNode node) {
            for (String f = folder(node.getNSName().getFullName()); f != null; f = folder(f)) {
                nodes.putIfAbsent(f, new NSNode(this, node.getPackage(), NSName.create(f), NSInterface.TYPE) {});
            }
            nodes.put(node.getNSName().getFullName(), node);
        }

        public void putNode(NSNode node, boolean unlock) {
            putNode(node);
        }

        public void deleteNode(NSNode node) throws NSException {
            if (nodes.remove(node.getNSName().getFullName()) == null) {
                throw new NSException("Node " + node.getNSName() + " does not exist");
            }
        }

        public IData makeNode(NSNode node) throws NSException {
            if (nodeExists(node.getNSName())) {
                throw new NSException("Node " + node.getNSName() + " already exists");
            }
            putNode(node);
            return IDataFactory.create();
        }

        public boolean registerRecord(NSRecord record) {
            return false;
        }

        public boolean registerSchema(NSSchema schema) {
            return false;
        }

        /** Not called here: the services above list and make nodes by name. */
        public NSInterface getRootNode() {
            // Unlike the real server's namespace, which has a root interface above all folders and
            // creates services and interfaces on request, this one gives null from getRootNode,
            // createService and createInterface, so code that walks the tree from its root or asks
            // for a new node gets nothing.
            return null;
        }

        public NSService createService(NSPackage pkg, NSName name, NSServiceType type) {
            return null;
        }

        public NSInterface createInterface(NSPackage pkg, NSName name) {
            return null;
        }

        public NSPackage[] getAllPackages() {
            return packages.values().toArray(new NSPackage[0]);
        }

        public NSPackage getPackage(String name) {
            return name == null ? null : packages.get(name);
        }

        public NSPackage createPackage(String name) {
            return name == null ? null : packages.computeIfAbsent(name, n ->
                    new NSPackage(new Values(new Object[][] {{NSPackage.KEY_PKG_NAME, n}, {"enabled", "true"}})) {});
        }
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
