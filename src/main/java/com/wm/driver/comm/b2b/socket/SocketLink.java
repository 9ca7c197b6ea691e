/*
 * Carries binary-encoded IData messages over one TCP socket, plain or secure. A link is built in
 * one of two ways: it connects out to a host:port parsed from the link URL, or it wraps a socket
 * that was accepted elsewhere. Both paths end in setup, which derives Basic auth and SSL
 * credentials from the security context, opens buffered streams and creates one encoder and one
 * decoder. The four-argument send wraps a body in a header built by createHeader and passes the
 * message to send(WmMessage), while receive decodes the next message from the input stream. An IO
 * failure in either direction tells the link listener, if one is set, before a CommException is
 * thrown.
 */
package com.wm.driver.comm.b2b.socket;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmLink;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.net.SocketProviderIf;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.UUID;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import iaik.security.provider.IAIK;
import iaik.security.ssl.KeyAndCert;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * SocketLink implements a link over a plain or secure socket.
 * Messages are exchanged as binary encoded IData.
 * A SocketLink can be in various states:
 * <ol>
 *   <li>AVAIL - the link is available for reuse.
 *   <li>INUSE - the link is currently servicing one other request.
 *   <li>CLOSED - the link is unusable.
 * </ol>
 */

public class SocketLink implements WmLink {

    /**
     * Message codes passed to JournalLogger for this class's debug entries.
     */
    public static final int CONAPI0100 = 100;
    public static final int CONAPI0101 = 101;
    public static final int CONAPI0102 = 102;
    public static final int CONAPI0103 = 103;
    public static final int CONAPI0104 = 104;
    public static final int CONAPI0105 = 105;
    public static final int CONAPI0106 = 106;

    /**
     * Values for state; in this class state starts as AVAIL and only disconnect changes it, to
     * CLOSED.
     */
    public static final int AVAIL   = 1;
    public static final int INUSE   = 2;
    public static final int CLOSED  = 3;

    /**
     * Static, so one set is shared by every link in the JVM; the static initializer below fills
     * them once, when the class loads.
     */
    static Object cRandomGenerator = null;
    static SocketProviderIf gSecureSocketProvider = null;
    static String cSecureSocketClass = null;

    static {
        // install EntrustSupport anyway
        if (Security.getProvider(new Entrust().getName()) == null)
            Security.addProvider(new Entrust());

        // install IaikProvider
        if (Security.getProvider(new IAIK().getName()) == null)
            Security.addProvider(new IAIK());

        // A static call, so it sets IAIK's Util encoding for the whole process, not just for this
        // class.
        Util.setEncoding("ISO8859_1");

        try {
            if (cSecureSocketClass == null) {
                // Resolves the secure socket provider class name from Config, using the two
                // strings shown.
                cSecureSocketClass = Config.getProperty("com.wm.ext.iaik.IaikSecureSocket", "watt.net.socketProvider");
            }
            // The class is loaded reflectively and built with its no-arg constructor; if any of
            // these steps throws, the catches below leave gSecureSocketProvider null.
            Class secureSocketClass = Class.forName(cSecureSocketClass);
            gSecureSocketProvider = (SocketProviderIf) secureSocketClass.newInstance();
            gSecureSocketProvider.setup();

            // The provider also supplies one random generator, created once and shared.
            if (cRandomGenerator == null) {
                cRandomGenerator = gSecureSocketProvider.newRandomGenerator();
            }
        } catch (java.lang.ClassNotFoundException e) {
            // A missing provider class is logged and its trace printed; other failures are only
            // logged. Either way class loading completes, and plain sockets do not use the
            // provider.
            JournalLogger.logDebug(CONAPI0100, Debug2.FAC_CONAPI, e);
            e.printStackTrace();
        } catch (Exception e) {
            JournalLogger.logDebug(CONAPI0100, Debug2.FAC_CONAPI, e);
        }
    }

    public static final boolean log = false;


    /**
     * Assigned lazily by setEndPointInfo; until then it is null, and toString prints null for it.
     */
    private String id;    // uuid
    protected long lastUsed = 0;

    protected int state = AVAIL;
    /**
     * Set by setup and closed by disconnect; the streams below wrap this socket's own streams.
     */
    protected Socket socket;
    protected BufferedOutputStream out;
    protected BufferedInputStream in;
    /**
     * Each direction has its own coder, locked separately, so one thread's send and another's
     * receive do not wait for each other.
     */
    protected IDataBinCoder inBinCoder = null;
    protected IDataBinCoder outBinCoder = null;
    protected LinkParameters linkParms;
    protected ILinkListener linkListener;
    /**
     * Base64 of user:password, used as the Authorization header whenever a request supplies none.
     */
    protected String basicAuth;
    protected KeyAndCert sslCredentials;
    protected boolean isSecure;
    protected int port;
    protected String host;


    /**
     * Static lock, so UUID generation is serialised across all instances.
     */
    private static Object idlock = new Object();

    private String nextUUID() {

        String uuid = null;

        synchronized (idlock) {
            uuid = UUID.generate();
        }

        return uuid;

    }

    /**
     * Connects out to the host and port parsed from the URL. The "secure" argument, compared
     * case-insensitively with "true", chooses between a socket from the shared secure provider,
     * given read timeout 0 (no timeout), and a plain Socket. Any failure, a bad URL or a refused
     * connection included, is rethrown as CommException.
     */
    public SocketLink(LinkParameters lp)
                        throws com.wm.io.comm.CommException {
        this.linkParms = lp;
        try {
            parseLink(lp.getURL());

            String secParm = lp.getArg("secure", "false");
            isSecure = "true".equalsIgnoreCase(secParm);

            if (isSecure) {
                Socket sslSocket = gSecureSocketProvider.newSocket(host, port);
                sslSocket.setSoTimeout(0);
                setup(sslSocket, lp);
            } else {
                setup(new Socket(host, port), lp);
            }
        } catch (Exception e) {
            throw new CommException(e);
        }
    }

    /**
     * Wraps a socket that is already connected, as SocketLinkServer.accept does; the URL is not
     * parsed here, so host, port and isSecure keep their defaults.
     */
    public SocketLink(Socket s, LinkParameters lp)
                    throws com.wm.io.comm.CommException {
            setup(s, lp);
    }

    protected void setup(Socket s, LinkParameters lp)
                        throws com.wm.io.comm.CommException {
        try {
            this.linkParms = lp;

            WmSecurityContext ctx = (WmSecurityContext)linkParms.getSecurityContext();
            /* create basic auth string  */
            if (ctx != null) {
                String user = ctx.getUser();
                String pass = ctx.getPassword();

                // A null or empty user means no Basic auth. A null password still gives "user:"
                // before encoding, so user "bob" with no password encodes "bob:".
                if (user == null || user.length() <= 0) {
                    basicAuth = null;
                } else {
                    if (pass != null) {
                        basicAuth = Base64.encode(Strings.cat(user, ":", pass));
                    } else {
                        basicAuth = Base64.encode(Strings.cat(user, ":"));
                    }
                }

                // A failure here is swallowed and sslCredentials stays unchanged, so a link can
                // still be built without SSL credentials.
                try {
                    this.sslCredentials = (KeyAndCert)ctx.getSSLCredentials();
                } catch (Exception e) {
                }
            }

            this.socket = s;
            // Passing false keeps Nagle's algorithm enabled.
            this.socket.setTcpNoDelay(false);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            createCoders();

            JournalLogger.logDebugPlus(2, CONAPI0101, Debug2.FAC_CONAPI, "SocketLink", this.linkParms.getURL());
        } catch (Exception e) {
            JournalLogger.logDebugPlus(2, CONAPI0102, Debug2.FAC_CONAPI, "SocketLink", e.getMessage());
            // Setup failures are logged with the exception message, then wrapped in CommException.
            throw new CommException(e);
        }
    }

    protected void createCoders() {
        inBinCoder = new IDataBinCoder();
        outBinCoder = new IDataBinCoder();
    }

    /**
     * Shows the remote address and the local port; this relies on socket being set, which both
     * constructors do.
     */
    public String toString() {
        return id +
              ": " +
              socket.getInetAddress() +
              " -> " +
              socket.getLocalPort();

    }

    /**
     * Takes the first two ':'-separated fields as host and port and ignores any more. For
     * "srv:5555:x" host is srv and port is 5555; "srv" alone gives count -1 and throws
     * MalformedURLException, and so does a non-numeric port.
     */
    protected void parseLink(String url)
                    throws MalformedURLException {
        StringTokenizer tokenizer = new StringTokenizer(url, ":");
        int count = tokenizer.countTokens() - 2;
        if (count < 0)
            throw new MalformedURLException("not enough fields");
        host = tokenizer.nextToken();

        try {
            port = Integer.parseInt(tokenizer.nextToken());
        } catch (NumberFormatException nfe) {
            throw new MalformedURLException("incorrect port number");
        }
    }

    /**
     * Builds the envelope header. For each field the caller's property wins when present, and a
     * link-level default is used otherwise.
     */
    protected IData createHeader(Properties p) {
        IData hdr = IDataFactory.create();
        IDataCursor cursor = hdr.getCursor();

        cursor.insertAfter("Session", "false");

        /*
         * Compute the Authorization and SSL-Authorization fields
         */
        String basicCredentials = (String)p.get("Authorization");
        // An explicit Authorization property overrides the link's own basicAuth.
        basicCredentials = basicCredentials != null ? basicCredentials : basicAuth;
        cursor.insertAfter("Authorization", basicCredentials);

        // An explicit certificate chain in the request wins; otherwise the chain of the link's SSL
        // credentials is used, and with neither, no SSL-Authorization entry is added.
        X509Certificate[] secCredentials = (X509Certificate[])p.get("SSL-Authorization");
        if (secCredentials == null) {
            if (sslCredentials != null) {
                secCredentials = sslCredentials.getCertificateChain();
            }
        }

        if (secCredentials != null) {
            Vector certs = WmMessage.createSerializableCertificates(secCredentials);

            if (certs != null)
                cursor.insertAfter("SSL-Authorization", certs);
        }

        String msgType = (String)p.get("MessageType");
        // Defaults to INVOKE_MESSAGE and writes the chosen value back into p, where send reads it
        // back to get the numeric message type.
        msgType = msgType != null ? msgType : String.valueOf(WmMessage.INVOKE_MESSAGE);
        cursor.insertAfter("MessageType", msgType);
        p.put("MessageType", msgType);

        String contentType = (String)p.get("Content-Type");
        // Without an explicit Content-Type, the encoder's own content type is used.
        cursor.insertAfter("Content-Type", contentType == null ? outBinCoder.getContentType() : contentType);
        // Cookie, Accept-Language and ProtocolProps are inserted with whatever p holds, null
        // included, whereas $clientAuth is added only when present.
        cursor.insertAfter("Cookie", p.get("Cookie"));
        cursor.insertAfter("Accept-Language", p.get("Accept-Language"));
        String requireClientCert = (String)p.get("$clientAuth");
        if (requireClientCert != null)
            cursor.insertAfter("$clientAuth", requireClientCert);
        cursor.insertAfter("ProtocolProps", p.get("ProtocolProps"));

        cursor.destroy();

        return hdr;
    }

    /**
     * Send a request to the remote endpoint.
     *
     * @param cmd -- the IS service to invoke
     * @param p   -- the request properties (used mostly for HTTP headers)
     * @param data -- the IS service body
     */
    public synchronized void send(String uuid, String cmd, Properties p, IData data)
                        throws com.wm.io.comm.CommException {
        // A null properties object becomes an empty one, so createHeader takes every field from
        // defaults.
        p = p == null ? new Properties() : p;

        /*
         * Build the connection envelope
         */
        IData hdr = createHeader(p);
        // Falls back to INVOKE_MESSAGE when the MessageType string from createHeader does not
        // parse as an int.
        int msgType = WmMessage.INVOKE_MESSAGE;
        try {
	    msgType = Integer.parseInt((String) p.get("MessageType"));
        } catch (Exception e) {}

        WmMessage requestMsg = WmMessage.createMessage(uuid, cmd, hdr, data, msgType, p);

        send(requestMsg);
    }

    /**
     * Block until the next message is read from the remote endpoint.
     *
     * @param poll -- if set and no data is available, return null at once.
     */
    public IMessage receive(boolean poll)
                                throws com.wm.io.comm.CommException {
        WmMessage result = null;

        try {
            // In poll mode, returns null at once when available() reports no bytes; otherwise
            // decode blocks on the stream.
            if (poll && in.available() == 0) {
                return null;
            }
            synchronized(inBinCoder) {
                IData returnData = inBinCoder.decode(in);

                // A null decode result is turned into an exception, which the Throwable branch
                // below rethrows as CommException.
                if (returnData == null) {
                    // Incompatible remote endpoint
                    throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
                }
                result = WmMessage.createMessage(returnData);
            }

            // Anything checkForError throws is caught below and wrapped in CommException.
            WmMessage.checkForError(result);
        }
        catch(IOException ioe) {
            // Only IO failures notify the listener, under the link's monitor, before rethrowing;
            // other errors are just logged and wrapped.
            JournalLogger.logDebugPlus(3, CONAPI0103, Debug2.FAC_CONAPI, "SocketLink", ioe.getMessage());
            if (linkListener != null) {
                synchronized (this) {
                    linkListener.linkDown();
                }
            }
            throw new CommException(ioe.fillInStackTrace());

        }
        catch(Throwable ie) {
            JournalLogger.logDebugPlus(3, CONAPI0103, Debug2.FAC_CONAPI, "SocketLink", ie.getMessage());
            throw new CommException(ie);
        }

        return result;
    }

    /**
     * Close the link
     */
    public synchronized void disconnect() {
        // A link that is already closed is skipped. If close throws, the state stays as it was and
        // the error is dropped.
        if (state != CLOSED) {
            try {
                socket.close();
                state = CLOSED;
                JournalLogger.logDebugPlus(5, CONAPI0104, Debug2.FAC_CONAPI, "SocketLink", linkParms.getURL());
            } catch (Exception e) {}
        }
    }

    public void setLinkListener(ILinkListener listener) {
        linkListener = listener;
    }

    /**
     * Return link parameters
     */
    public ILinkParameters getLinkInfo() {
        return linkParms;
    }


    /**
     * Send message
     */
    public void send(WmMessage msg)
                    throws com.wm.io.comm.CommException {
        // Not synchronized on the link; the outBinCoder lock alone keeps two concurrent encodes
        // from running at once on the output stream.
        try {
            synchronized(outBinCoder) {
                outBinCoder.encode(out, msg.getIData());
            }
        } catch (IOException ioe) {
            JournalLogger.logDebug(CONAPI0106, Debug2.FAC_CONAPI, "SocketLink", ioe.getMessage());
            if (linkListener != null) {
                synchronized (this) {
                    linkListener.linkDown();
                }
            }
            throw new CommException(ioe.fillInStackTrace());
        } catch (Throwable e) {
            // Non-IO errors are wrapped without notifying the listener.
            throw new CommException(e.fillInStackTrace());
        }
    }

    /**
     * Replaces the link parameters with ones describing the remote end point.
     */
    protected void setEndPointInfo(IData endPointData) {
        Properties props = new Properties();
        String remoteEndPoint = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        if (id == null)
            id = nextUUID();
        props.put("id", id);
        props.put("secure", String.valueOf(isSecure));
        linkParms =
            new LinkParameters (// remote end point
                                remoteEndPoint,
                                // no certs
                                null,
                                // properties
                                props);
    }

    public Socket getSocket(){
        return socket;
    }
}
