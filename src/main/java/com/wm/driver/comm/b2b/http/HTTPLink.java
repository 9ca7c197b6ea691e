package com.wm.driver.comm.b2b.http;

import com.entrust.toolkit.security.provider.Entrust;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.UUID;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import iaik.security.provider.IAIK;
import iaik.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.security.Provider;
import java.security.Security;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* HTTP link implementation
*
*/
public class HTTPLink implements ILink
{
    /**
     * Command sent by SessionHTTPLink to open a session on the server.
     */
    protected static final String INIT_CMD        = "wm.server:connect";
    protected static final String SERVER_VERSION_KEY = "$version";
    protected static final String RPC_VERSION_KEY = "$rpc2ver";

    static final boolean log = false;


    /** HTTP Connection */
    protected HttpURLConnection link;
    /** Host name */
    protected String host;
    /** Port */
    protected int port;

    /** Link event listener */
    protected ILinkListener linkListener;
    /** Link parameters */
    protected LinkParameters linkParms;

    /** Link id */
    private String id;
    /** "Secure" flag */
    protected boolean isSecure    = false;

    protected String locale;

    /** Basic credentials */
    protected String basicAuth;
    /** SSL credentials */
    protected Object sslCredentials;

    /** {@link ILink#isValid()} */
    protected boolean isValid;

    /** connection alive */
    protected boolean isConnected;


    /** Replies to sent requests, waiting to be received */
    protected RequestStore outGoingRequestStore = new RequestStore(11);

    /**
    * Register the Entrust and IAIK security providers and set the
    * IAIK utility encoding.
    */
    static {
        // Each provider is added only when none with the same name is installed yet.
        if (Security.getProvider(((Provider) new Entrust()).getName()) == null) {
            Security.addProvider(new Entrust());
        }
        if (Security.getProvider(((Provider) new IAIK()).getName()) == null) {
            Security.addProvider(new IAIK());
        }
        Util.setEncoding("ISO8859_1"); // ISO-Latin-1
            // If configured, use the com.wm.net.URLStreamHandlerFactory class
            // as the URL stream handler factory
        String s = Config.getProperty("false", "watt.net.useURLFactory");
        // Only the value "true", in any letter case, installs the factory; any other value takes
        // the protocol-path branch.
        if(s.equalsIgnoreCase("true")) {
            try {
                Class c = Class.forName("com.wm.net.URLStreamHandlerFactory");
                if(c != null) {
                    // The JVM accepts a URL stream handler factory only once; a second call throws
                    // an Error, which the catch below swallows, along with a missing class.
                    URL.setURLStreamHandlerFactory((URLStreamHandlerFactory) c.newInstance());
                }
            } catch (Throwable t) {}
        }
        else {
            Config.setProtocolPath();
        }
    }



    /**
	* Create an HTTPLink object
    *
    * @param linkParms Link parameters
	* @throws CommException unable to establish a link
	*/
    public HTTPLink(LinkParameters linkParms) throws CommException
    {
        try {
            this.linkParms = linkParms;
            // Each link instance gets its own id: "http:" followed by a fresh UUID.
            id = "http:" + UUID.generate();

            WmSecurityContext ctx = (WmSecurityContext) linkParms.getSecurityContext();
            if (ctx != null) {
                String user = ctx.getUser();
                String pass = ctx.getPassword();
                // A null or empty user means no Authorization header is sent, whatever the
                // password.
                if (user == null || user.length() <= 0)
                    basicAuth = null;
                else {
                    // Credentials are encoded as "user:password", e.g. user "a" with password "b"
                    // gives "YTpi"; with no password the value still ends in a colon.
                    if (pass != null)
                        basicAuth = Base64.encode(Strings.cat(user, ":", pass));
                    else
                        basicAuth = Base64.encode(Strings.cat(user, ":"));
                }
                // transportMsg installs these credentials again before every request and restores
                // the previous ones afterwards.
                sslCredentials = ctx.getSSLCredentials();
                if (sslCredentials != null)
                    TrustManager.setKeyAndChain(sslCredentials);
            }

            Properties linkArgs = linkParms.getArgs();
            // A missing "secure" argument, or any value other than "true" ignoring case, means
            // plain http.
            isSecure = (new Boolean((String)linkArgs.get("secure"))).booleanValue();
            this.locale = (String) linkArgs.get("locale");
            if(locale == null) { locale = Locale.getDefault().toString(); }

            // Must run before any request, since createURL builds the address from the host and
            // port set here.
            parseLink(linkParms.getURL());

            // isValid stays false here. It turns true only after the first successful exchange,
            // which also calls linkReconnect when a listener is set.
            isConnected = true;
        } catch (Exception e) {
            isValid = false;
            if (linkListener != null)
                linkListener.linkDown();
            throw new CommException(e);
        }
    }

    /**
     * Function to create IData Header
     * @return IData object containing header information
     */
    private IData createHeader(){
        IData hdr=IDataFactory.create();
        IDataCursor cr = hdr.getCursor();
        cr.insertAfter("MessageType", "SocketMessage");
        cr.destroy();
        return hdr;
    }

    /**
    * Transmit the given message immediately.
	* @param msg the message to be sent
	* @throws CommException unable to send
    */
    protected void send(WmMessage msg) throws CommException
    {
        // spawn a separate thread to send the message and get the result
        Thread sendReceive = new Thread(new HTTPSendReceive(this, msg), "HTTPSendReceive");
        // Every send gets its own thread, so replies reach the store in the order they complete,
        // not the order they were sent.
        sendReceive.start();
    }

    /**
	* Send the given message asynchronously.
	* @param uuid uuid for the request message
	* @param cmd the command
	* @param prop message properties
	* @param data object representing data to be transmitted
	* @throws CommException unable to send
	*/
    public void send(String uuid, String cmd, Properties prop, IData data) throws CommException
    {
        WmMessage requestMsg = WmMessage.createMessage(uuid, cmd, null, data, WmMessage.INVOKE_MESSAGE, prop);

        send(requestMsg);
    }

    /**
	* Get data used to create this link object.
	* @return the data object
	*/
    public ILinkParameters getLinkInfo()
    {
        return linkParms;
    }

    /**
	* Does the send-reply work for messages. Sets appropriate
    * values in the reply messge to be returned
    *
    * @param msg WmMessage to be sent
    * @return WmMessage object, containing the reply message or CommException
	*/
    protected WmMessage transportMsg(WmMessage msg)
    {
        InputStream ipStream = null;
        OutputStream opStream = null;
        WmMessage result = null;

        // This link's credentials are used for the request, and the finally block puts the
        // previous ones back even when the request fails.
        Object savedCredentials = TrustManager.getKeyAndChain();

        try {
            TrustManager.setKeyAndChain(sslCredentials); // set with current credentials
            HttpURLConnection uc = com.wm.net.HttpURLConnection.getHttpURLConnection(createURL());

            IDataBinCoder idataCoder = new IDataBinCoder();

            uc.setDoOutput(true);

            // Setting header
            if (basicAuth != null)
                uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
            opStream = uc.getOutputStream();
            uc.setRequestProperty("Content-Type", idataCoder.getContentType());
            uc.setRequestProperty("Connection", "keep-alive");
            uc.setRequestProperty("Accept-Language", locale);
            idataCoder.encode(opStream, msg.getIData());

            ipStream = uc.getInputStream();
            IData returnData = idataCoder.decode(ipStream);

            // A null decode means the peer did not answer in this binary format.
            if (returnData == null) {
                throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
            }
            else {
                result = WmMessage.createMessage(returnData);
            }


            if (!isValid && linkListener != null) {
                // we are coming back up, need to resume, resync
                linkListener.linkReconnect();
            }
            // The error check below throws when the reply reports a remote failure. The Throwable
            // branch then clears isValid again and replaces the reply with an error reply.
            isValid = true;

            // if error occurred on host, throw an exception
            WmMessage.checkForError(result);
        }
        catch (IOException ioe)
        {
            isValid = false;

            String errMsg = ioe.getMessage();
            if (errMsg != null) {
                // Session and authorization rejections come from a reachable server, so they do
                // not report linkDown; isValid is still cleared.
                if (errMsg.indexOf("Invalid Session") < 0
                    && errMsg.indexOf("Authorization Required") < 0) {
                    // linkDown is reported only while connected, so failures after disconnect
                    // raise no event.
                    if (linkListener != null && isConnected)
                        linkListener.linkDown();
                }
            }
            else {
                if (linkListener != null && isConnected)
                    linkListener.linkDown();
            }

            // oops, an error occurred. return a result message w/ error
            // stack trace
            CommException e = new CommException(ioe);
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
        }
        catch (Throwable t) {
            isValid = false;

            // oops, an error occurred. return the exception in the result w/ error
            // stack trace
            CommException e = new CommException(t);
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
        }
        finally {
            TrustManager.setKeyAndChain(savedCredentials);
            if (ipStream != null) {
                try { ipStream.close(); } catch (IOException ioe) {}
            }
            if (opStream != null) {
                try { opStream.close(); } catch (IOException ioe) {}
            }
            // Returning from finally means this method never throws. Every failure comes back as a
            // reply carrying a CommException.
            return result;
        }
    }

    /**
	* Get the reply for the request message previously sent to the remote server.
	* <blockquote><pre><tt>
	* IMessage msg = (IMessage) link.receive(true);
	* if (msg != null) ...
	* </tt></pre></blockquote>
	* @param poll true if the call should return immediately if no reply is available.
	* @return the response to the request message, a null if poll is true and a response
	*  if not ready.
	* @throws CommException unable to complete operation
	*/
    public IMessage receive(boolean poll) throws CommException
    {
        // Polling returns null at once when nothing is stored. Otherwise the call waits with no
        // time limit, and it can still return null if that wait is interrupted.
        if (poll && !outGoingRequestStore.isMessageAvailable())
            return null;

        return (IMessage)outGoingRequestStore.getMessage(0);
    }

	/** Terminate the session */
    public void disconnect()
    {
        try {
            isConnected = false;
            if (linkListener != null)
                linkListener.linkDown();
        }
        catch (Exception e) {}
    }

    /**
	* Set the link listener
	* @param cl listener as a {@link ILinkListener}
	*/
    public void setLinkListener(ILinkListener cl)
    {
        linkListener = cl;
    }

    /**
    * Answer whether this link is ok for transporting messages.
    * @return true if ok
    * @see ILink#isValid()
    */
    public boolean isValid()
    {
        return isValid;
    }

    /**
    * Get the link ID.
    * @return "http:" + UUID
    */
    public String getId() {
        return id;
    }

    /**
	* Parse the given 'host:port' string.
    *
    * @param url string to parse
    * @exception MalformedURLException
	*/
    protected void parseLink(String url) throws MalformedURLException
    {
        // Expects "host:port" without a scheme, e.g. "localhost:5555" gives host "localhost" and
        // port 5555. Tokens after the port are ignored.
        StringTokenizer st = new StringTokenizer(url, ":");

        int count = st.countTokens() - 2;
        if (count < 0) {
            throw new MalformedURLException("not enough fields");
        }
        host = st.nextToken();
        try {
            port = Integer.parseInt(st.nextToken());
        }
        catch (NumberFormatException nfe) {
            throw new MalformedURLException("incorrect port number");
        }
    }

    /**
     * This method creates a RPC url based on the host:port obtained
     * through {@link #parseLink(String)}.
     *
     * @return RPC URL in the form <code>http://host:port/wm-message</code> (or https when secure)
     * @throws MalformedURLException
     */
    protected URL createURL() throws MalformedURLException
    {
        return new URL(Strings.cat( (isSecure ? "https://" : "http://"), host,":", String.valueOf(port), "/wm-message"));
    }

    /**
     * Store the server version and the RPC2 version sent by the remote
     * endpoint into the link arguments.
     * @param endPointData endpoint data; ignored if null
     */
    protected void setEndPointInfo(IData endPointData) {
        // The versions are copied into the link arguments under their "$"-prefixed keys, where
        // getLinkInfo callers can read them. If there are no link arguments, nothing is stored.
        if ( endPointData == null ) return;
        Properties linkProps = linkParms.getArgs();
        if ( linkProps != null ) {
           IDataCursor cr = endPointData.getCursor();
           if ( cr.first(SERVER_VERSION_KEY) ) {
               linkProps.put(SERVER_VERSION_KEY, cr.getValue());
           }
           if ( cr.first(RPC_VERSION_KEY) ) {
               linkProps.put(RPC_VERSION_KEY, cr.getValue());
           }
        }
    }


    /** Does the nuts and bolts sending/receiving of messages */
    class HTTPSendReceive implements Runnable
    {
        HTTPLink link;
        WmMessage msg;

        public HTTPSendReceive(HTTPLink link, WmMessage msg)
        {
            this.link = link;
            this.msg = msg;
        }

        public void run()
        {

            IMessage replyMsg = link.transportMsg(msg);

            // The reply is stored even when it carries an error, so every send yields exactly one
            // message for receive.
            outGoingRequestStore.putMessage(replyMsg);

        }
     }     // class HTTPSendReceive
}
