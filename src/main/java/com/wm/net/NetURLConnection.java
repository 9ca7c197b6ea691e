/*
 * Opens HTTP and HTTPS connections, directly or through a proxy, and runs the request and response
 * loop that answers authentication challenges and follows redirects. setPersonality derives the
 * default port, whether a proxy is used and any proxy credentials from the URL's protocol; connect
 * then sends plain URLs to httpConnect and secure ones to httpsConnect, which builds the socket
 * through a pluggable secure socket provider. getInputStream writes the request, reads the
 * response header and loops, re-running setPersonality and reconnecting after each redirect or
 * retry, until it can return a body stream or must throw. The random generator and the provider
 * class name are static and shared by every instance, and init is meant to run once before
 * connections are made.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;

/**
* URLConnection for http and https URLs, with support for proxies,
* redirects and HTTP/proxy authentication.
*/

public class NetURLConnection extends HttpURLConnection
   {
   /**
    * Message numbers passed to JournalLogger under the FAC_NETSVC facility; each constant's value
    * equals the digits in its name.
    */
   static public final int NETSVC0012 = 12;
   static public final int NETSVC0013 = 13;
   static public final int NETSVC0014 = 14;
   static public final int NETSVC0015 = 15;
   static public final int NETSVC0016 = 16;
   static public final int NETSVC0017 = 17;
   static public final int NETSVC0018 = 18;
   static public final int NETSVC0020 = 20;

   /*
    * Random generator that will be shared by all secure sockets
    */
   static Object cRandomGenerator = null;


   private Object gParams = null;

   String gProxyId = "";               // proxy id used in log messages

   /**
    * Provider class name read from configuration on the first https setPersonality call and then
    * reused by every instance.
    */
   static String cSecureSocketClass = null;

   /**
    * Per-connection provider instance; it stays null when the class cannot be loaded, and
    * httpsConnect then throws SSL_NOT_AVAILABLE.
    */
   SocketProviderIf gSecureSocketProvider = null;


   /**
    * The initial port, proxy choice and proxy credentials come from the URL's protocol through
    * setPersonality.
    */
   public NetURLConnection(URL u)
   {
       super(u);

       // Set up initial values of personality
       setPersonality(u.getProtocol());
   }


   /**
   * Class initializer.  Server must invoke to initialize
   * net package.
   */

   public static void init()
   {
       /*
        * Initialize secure socket provider.
        */
       String sc = Config.getProperty(SocketProvider.IAIK_SECURESOCKET_PROVIDER,
               SocketProvider.SECURESOCKET_PROVIDER_PROP);
       // Loads the configured provider, defaulting to the IAIK class, only to create the shared
       // random generator once; any failure is swallowed and leaves the generator null, in which
       // case httpsConnect creates it on first use.
       try {
           Class provider = Class.forName(sc);
           SocketProviderIf sp = (SocketProviderIf)provider.newInstance();
           if (cRandomGenerator == null)
               cRandomGenerator = sp.newRandomGenerator();
       } catch (Exception e) {}

       /*
        * The property specifies whether to use the java.net.URL
        * stream handler factory or the Config setProtocolPath method
        * for implementing support for extended protocols.
        * The default value is false.
        */
       if ((Config.getProperty("false", "watt.net.useURLFactory"))
           .equalsIgnoreCase("true"))
           {
           // The JDK accepts a URL stream handler factory only once per JVM and throws an Error on
           // a second call, which this catch absorbs so a repeated init does not fail.
           try
           {
               URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
           }
           catch (Throwable t)
           {}
           }
       else
           /*
            * Call setProtocolPath method to enable support for extended
            * protocols.
            */
            Config.setProtocolPath();
   }

   /**
   * Set request method, port, proxy information internally when a new URL is
   * accessed
   */
   public void setPersonality(String protocol)
   {
       // Reset on every call because getInputStream calls this again after each redirect, and a
       // new host or protocol must not inherit the earlier proxy decision.
       usingProxy = false;

       // The comparison ignores case, so "HTTPS" also selects the secure branch; any other
       // protocol takes the plain branch.
       if (protocol.equalsIgnoreCase("https"))
       {
           defaultPort = DEF_HTTPS_PORT;
           // A proxy is used only when a secure proxy host is configured and isProxyAllowed
           // accepts the target host.
           if (gSecureProxyHost!=null && gSecureProxyHost.length()>0)
               usingProxy = HttpURLConnection.isProxyAllowed(url.getHost());

           if (gSecureProxyUser!=null && gSecureProxyUser.length()>0)
           {
               // Basic credentials are "user:pass" in Base64; for user "a" and password "b" the
               // value is "Basic YTpi". The header is added whenever a user is set, whatever
               // usingProxy is.
               requestHeader.addField("Proxy-Authorization", Strings.cat
                   ("Basic ", Base64.encode(Strings.cat(gSecureProxyUser, ":"
                   , gSecureProxyPass))));
           }


           /*
            * Support for Secure Socket Provider.
            */
            if (cSecureSocketClass==null)
                cSecureSocketClass = Config.getProperty(SocketProvider.IAIK_SECURESOCKET_PROVIDER,
                    SocketProvider.SECURESOCKET_PROVIDER_PROP);

            // A new provider instance is created on each call. A missing class logs NETSVC0012 and
            // other failures log NETSVC0018; in both cases the field keeps its previous value.
            try {
                Class provider = Class.forName(cSecureSocketClass);
                gSecureSocketProvider = (SocketProviderIf)provider.newInstance();
            } catch (ClassNotFoundException e) {
                JournalLogger.logError(NETSVC0012, Debug2.FAC_NETSVC,
                        cSecureSocketClass);
            } catch (Exception e) {
                JournalLogger.logError(NETSVC0018, Debug2.FAC_NETSVC,
                        cSecureSocketClass);
            }

       }
       else
       {
           // Plain branch: the same proxy and Basic credential rules as above, but using the
           // non-secure proxy settings.
           defaultPort = DEF_HTTP_PORT;
           if (proxyHost!=null && proxyHost.length()>0)
               usingProxy = HttpURLConnection.isProxyAllowed(url.getHost());

           if (proxyUser!=null && proxyUser.length()>0)
           {
               requestHeader.addField("Proxy-Authorization", Strings.cat
                   ("Basic ", Base64.encode(Strings.cat(proxyUser, ":",
                   proxyPass))));
           }
       }
   }

   /**
   * Connect to http/https server and establish the socket connections
   */
   public synchronized void connect() throws IOException
   {
       // Only a defaultPort of 80 takes the plain path; any other value, such as the https default
       // set by setPersonality, goes through httpsConnect.
       if (80 == defaultPort)
           httpConnect();
       else
           httpsConnect();
   }

   /**
   * Get a reference to the input stream from the socket.
   * This will establish new connection if necessary
   */
   public synchronized InputStream getInputStream() throws IOException
   {
       // retry counts redirects. handshakeInProgress makes sure only the first authentication
       // round disconnects. listenerTried and proxyListenerTried let the global listener answer
       // each kind of challenge once.
       int retry = 0;
       String redir=null;
       boolean handshakeInProgress = false;
       boolean listenerTried = false;
       boolean proxyListenerTried = false;

       do {
           String h;
           int p;
           int code;

           // Reached at the top of every round, so a connection dropped by an authentication round
           // or a redirect is reopened here before the request is written.
           if (!connected)
           {
               connect();
           }

           // When the caller has opened the output stream, postOutput writes what was buffered;
           // otherwise a header is generated from the request method.
           if (!outputOpen) {
               int method = HttpHeader.getMethodValue(getRequestMethod());
               // a POST is sent as a GET query here
               if (method == HttpHeader.POST)
                  genQuery(HttpHeader.GET);
               else
                  genQuery(method);
               outputStream.write(EncUtil.getNetBytes(requestHeader.toString()));
           }
           else
               postOutput.writeToStream(outputStream);

           // The https output stream is buffered, so without this flush the request could stay in
           // memory while the read below waits for a reply.
           outputStream.flush();

           // Read the response header, basically wait for response from server
           responseHeader = new HttpHeader(2, url);
           // A new header object each round keeps fields of an earlier response, such as a
           // challenge or a Location, from carrying over.
           responseHeader.read(inputStream);
           code = getResponseCode();
           // Without a global listener, the first WWW-Authenticate challenge that the current
           // handler or HttpAuthManager can process is answered and the request is sent again.
           if (code == 401) {
                if (HttpURLConnection.getAuthListener() == null) {
                    // Determine which WWW-Authenticate header that we can process.
                    String responseChallenge = null;
                    String s = null;
                    // The loop stops at the first usable challenge; if none matches,
                    // responseChallenge stays null and the lookups below yield no credentials.
                    for (int i = 0; responseChallenge == null &&
                        i < responseHeader.getNumFields(); i++) {
                        if (responseHeader.getFieldAttribute(i).equals(
                            "WWW-Authenticate")) {
                            s = responseHeader.getFieldValue(i);
                            if (authHandler!=null && authHandler.canProcess(s))
                                responseChallenge = s;
                            else if (HttpAuthManager.getAuthHandler(s) != null)
                                responseChallenge = s;
                        }
                    }

                    // The handler is chosen once and kept for later rounds, so a multi-step scheme
                    // keeps talking to the same handler.
                    if (authHandler==null)
                        authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

                    String newAuth = null;
                    if (authHandler!=null)
                        newAuth = authHandler.getHttpAuth(responseChallenge);

                    if (newAuth != null) {
                       // Schemes that need keep-alive must finish on one connection, so the
                       // request asks the server to keep it open.
                       if (authHandler.needKeepAlive())
                           requestHeader.setField("Connection","Keep-Alive");
                       requestHeader.setField("Authorization", newAuth);

                       //Read content
                       int len = 0;
                       // The challenge body is read and dropped so the next response on the same
                       // connection starts at its header; without a Content-Length nothing is
                       // read.
                       String contentLen = responseHeader.getFieldValue(
                                                            "Content-Length");
                       if ( contentLen != null && contentLen.length() > 0 )
                           len = Integer.parseInt(contentLen);

                       // Discard the response body
                       if (len > 0)
                       {
                           byte[] temp = new byte[4096];
                           // read may return fewer bytes than the buffer holds, so the count goes
                           // down by what was actually read; for example, 10000 bytes can arrive
                           // as 4096, 4096 and 1808. End of stream stops the loop early.
                           while (len > 0)
                           {
                               int ii = inputStream.read(temp);
                               if (ii < 0)
                                   break;
                               len -= ii;
                           }
                       }

                       // Drop the connection only on the first handshake round.
                       if (!handshakeInProgress)
                       {
                           handshakeInProgress = true;
                           disconnect();
                       }

                       // Resend the request with the new credentials
                       continue;
                    } else {
                        // Reached when no handler matched or the handler had no answer.
                        IOException ioe = new com.wm.net.NetException(
                            NetExceptionBundle.class,
                            NetExceptionBundle.AUTH_REQUIRED, "",
                            getResponseMessage());
                        throw ioe;
                   }
               } else {
                    // The listener is asked only once; a second 401 throws. After the header is
                    // set, no branch below returns or redirects for 401, so the reset and
                    // disconnect at the bottom run and the loop sends the request again.
                    String newAuth = listenerTried ? null : HttpURLConnection.getAuthListener()
                        .getHttpAuth(
                        responseHeader.getFieldValue("WWW-Authenticate"));
                    if (newAuth != null) {
                        listenerTried = true;
                        requestHeader.setField("Authorization", newAuth);
                    } else {
                        IOException ioe = new com.wm.net.NetException(
                            NetExceptionBundle.class,
                            NetExceptionBundle.AUTH_REQUIRED, "",
                            getResponseMessage());
                        throw ioe;
                   }
               }
           } else if (code == 407) {
                // Same procedure as for 401, using the Proxy-Authenticate challenge and the
                // Proxy-Authorization and Proxy-Connection headers.
                if (HttpURLConnection.getAuthListener() == null) {
                    // Determine which Proxy-Authenticate header that we can process.
                    String responseChallenge = null;
                    String s = null;
                    for (int i = 0; responseChallenge == null &&
                        i < responseHeader.getNumFields(); i++) {
                        if (responseHeader.getFieldAttribute(i).equals(
                            "Proxy-Authenticate")) {
                            s = responseHeader.getFieldValue(i);
                            if (authHandler!=null && authHandler.canProcess(s))
                                responseChallenge = s;
                            else if (HttpAuthManager.getAuthHandler(s) != null)
                                responseChallenge = s;
                        }
                    }

                    if (authHandler==null)
                        authHandler = HttpAuthManager.getAuthHandler(responseChallenge);

                    String newAuth = null;
                    if (authHandler!=null)
                        newAuth = authHandler.getHttpAuth(responseChallenge);

                    if (newAuth != null) {
                        if (authHandler.needKeepAlive())
                            requestHeader.setField("Proxy-Connection","Keep-Alive");
                        requestHeader.setField("Proxy-Authorization", newAuth);

                        //Read content
                        int len = 0;
                        String contentLen = responseHeader.getFieldValue(
                                                            "Content-Length");
                        if ( contentLen != null && contentLen.length() > 0 )
                            len = Integer.parseInt(contentLen);

                        // Discard the response body
                        if (len > 0)
                        {
                            byte[] temp = new byte[4096];
                            while (len > 0)
                            {
                                int ii = inputStream.read(temp);
                                if (ii < 0)
                                    break;
                                len -= ii;
                            }
                        }

                       // Drop the connection only on the first handshake round.
                        if (!handshakeInProgress)
                        {
                            handshakeInProgress = true;
                            disconnect();
                        }

                        // Resend the request with the new credentials
                        continue;
                    } else {
                        // Unlike the 401 case, this is a plain IOException, logged before it is
                        // thrown.
                        IOException ioe = new IOException(
                            "Proxy Authorization Required: " + getResponseMessage());
                        JournalLogger.log(9998, Debug2.FAC_NETSVC, ioe);
                        throw ioe;
                   }
               } else {
                    // The listener's answer to the proxy's challenge is used for a single retry;
                    // the loop then resends the request.
                    String newAuth = proxyListenerTried ? null : HttpURLConnection.getAuthListener()
                        .getHttpAuth(
                        responseHeader.getFieldValue("Proxy-Authenticate"));
                    if (newAuth != null) {
                        proxyListenerTried = true;
                        requestHeader.setField("Proxy-Authorization", newAuth);
                    } else {
                        IOException ioe = new IOException(
                            "Proxy Authorization Required: " + getResponseMessage());
                        JournalLogger.logCritical(9998, Debug2.FAC_NETSVC,
                                                  ioe);
                        throw ioe;
                   }
               }
           } else if (code == 504) {
                     // 504 has its own exception type so callers can tell a gateway timeout apart
                     // from other server errors.
                     throw new Net504Exception(NetExceptionBundle.class,
                                      NetExceptionBundle.SERVER_ERROR, "",
                                      getResponseMessage());
           } else if (code >= 501 && code < 600) {
                     // Codes 501 to 599 other than 504 end the request with SERVER_ERROR.
                     throw new com.wm.net.NetException(
                                      NetExceptionBundle.class,
                                      NetExceptionBundle.SERVER_ERROR, "",
                                      getResponseMessage());
           }

           // Cookies are recorded for the current host before a redirect replaces url, so they are
           // stored under the host that set them.
           updateCookieList(cookies, responseHeader.getCookies(),
                            getURL().getHost());
           baseUrl = responseHeader.getBaseURL();

           // if redirect, need to shutdown the connection, set new site, port
           // and information in the request header and reconnect
           if (code>=300 && code <400)
               redir = responseHeader.getFieldValue("location");
           else
               redir = null;

           // Each 3xx response with a Location counts against maxRedirects; with a limit of 5, the
           // sixth redirect throws MAX_REDIRECTS.
           if (null != redir)
           {
               JournalLogger.logDebugPlus(1,NETSVC0013,Debug2.FAC_NETSVC,
                   redir);
               retry++;

               if (retry > HttpURLConnection.maxRedirects)
               {
                   throw new com.wm.net.NetException(NetExceptionBundle.class,
                                                   NetExceptionBundle.MAX_REDIRECTS, "",
                                                   String.valueOf(HttpURLConnection.maxRedirects));
               }

               url = new URL(url, redir);
           }
           else if (code != 401 && code != 407)
           {
               // Wrap the input stream in a length-limited Http stream only
               // when the connection is kept alive and the length is known.
               boolean keepAlive  = false;
               // Keep-alive requires a known Content-Length together with either a Connection
               // header other than "close" or, when there is no Connection header, HTTP/1.1. For
               // example, HTTP/1.0 with only "Content-Length: 120" does not qualify here.
               String connHdr = responseHeader.getFieldValue("connection");
               String clenHdr = responseHeader.getFieldValue("Content-Length");
               String httpVer = responseHeader.getVersion();
               if( connHdr!=null && !connHdr.equalsIgnoreCase("close") && clenHdr != null ||
                       connHdr==null && clenHdr != null && httpVer.equals("HTTP/1.1") )
               {
                   // We have keep alive
                   keepAlive = true;
               }
               // Through a proxy, a "Proxy-Connection: keep-alive" header with a Content-Length
               // also counts as keep-alive.
               if(!keepAlive && usingProxy)
               {
                   connHdr = responseHeader.getFieldValue("Proxy-Connection");
                   keepAlive = (connHdr != null && connHdr.equalsIgnoreCase("keep-alive") && clenHdr != null);
               }

               InputStream is = null;
               if(keepAlive)
               {
                   int len = 0;
                   // A non-numeric Content-Length makes parseInt throw NumberFormatException.
                   len = Integer.parseInt(clenHdr);
                   is = new HttpInputStream(inputStream, len);
                       // Keep-alive processing. If we're going to re-use this
                       // connection, we must not read past what we know the
                       // server will send.
               } else
                   is = inputStream;

               // Leaves the loop with the body stream; every other path in the loop either
               // continues or throws.
               return(is);
           }

           // Reached after a redirect or a listener-answered challenge; clearing outputOpen makes
           // the next round write a generated header.
           outputOpen = false;
           // The redirect target may use another protocol, so the port, proxy and provider are
           // chosen again.
           setPersonality(url.getProtocol());

           // Install the new URL request in the request header.
           requestHeader.setRequestUrl(url);

           // set Host in the request header
           h = url.getHost();
           p = url.getPort();
           if (p>0)
               h = h + ":" + p;
           requestHeader.setField("Host", h);
           // In case the server sends the cookie again...
           requestHeader.clearField("Cookie");
           // The request is regenerated for the next round, so neither the old cookies nor the old
           // body length carry over.
           requestHeader.clearField("Content-Length");

           // Closing here makes the loop top open a new connection to the current host and port.
           disconnect();
           // Go to the loop and retry using the new URL

       } while(true);
   }

   /**
   * Establish socket connection through proxy or default port to http server
   */
   public synchronized void httpConnect() throws IOException
   {
       // Does nothing when already connected, so repeated calls are harmless.
       if (!connected)
       {
           Socket socket = null;
           int port;
           String host;
           // The proxy is used only when a host is configured and setPersonality set usingProxy
           // for this URL.
           if (proxyHost!=null && proxyHost.length()>0 && usingProxy)
           {
               if (JournalLogger.isLogEnabledDebugPlus(2
                                                      ,NETSVC0014
                                                      ,Debug2.FAC_NETSVC))
                   JournalLogger.logDebugPlus(2
                                             ,NETSVC0014
                                             ,Debug2.FAC_NETSVC
                                             , url.toString()
                                             , proxyHost + ":" + proxyPort);

               // A non-numeric port falls back to defaultPort: "8080" gives 8080, while "abc"
               // gives the default.
               if (proxyPort!=null)
                   try {
                   port=Integer.valueOf(proxyPort);
                   } catch (NumberFormatException e) {
                   port = defaultPort;
                   }

               else
                   port=defaultPort;
               host=proxyHost;
               socket =  new Socket(proxyHost, port);
               // Nagle's algorithm is disabled and every read is bounded by the shared gTimeout.
               socket.setTcpNoDelay(true);
               socket.setSoTimeout(HttpURLConnection.gTimeout);
           }
           else
           {
               if (JournalLogger.isLogEnabledDebugPlus(2
                                                      ,NETSVC0015
                                                      ,Debug2.FAC_NETSVC))
                   JournalLogger.logDebugPlus(2
                                             ,NETSVC0015
                                             ,Debug2.FAC_NETSVC
                                             , url.toString());

               // Without an explicit port in the URL, the protocol's default port is used.
               host=url.getHost();
               port=url.getPort();
               if (port<0)
                   port=defaultPort;
               socket = new Socket(url.getHost(), port);
               socket.setTcpNoDelay(true);
               socket.setSoTimeout(HttpURLConnection.gTimeout);
           }

           // Input is buffered so the header reader and the body reader consume one stream.
           inputStream = new BufferedInputStream(socket.getInputStream());

           outputStream = socket.getOutputStream();
           connected = true;
       }
   }

   /**
   * Establish socket connection through proxy or default port to https server
   */

   public synchronized void httpsConnect() throws IOException
   {
       // Errors are turned into IOException. An IOException first goes to the provider, which may
       // allow exactly one more attempt.
       try
       {
           if (!connected)
           {
               // Set on each new connection so the log line in trySSLConnect names the proxy,
               // showing the default port when none is configured.
               gProxyId = "<none>";

               if (gSecureProxyHost!=null &&
                   gSecureProxyHost.length()>0 & usingProxy)
               {
                   if (gSecureProxyPort!=null && gSecureProxyPort.length()>0)
                       gProxyId = Strings.cat(gSecureProxyHost , ":" ,gSecureProxyPort);
                   else
                       gProxyId = Strings.cat(gSecureProxyHost , ":" ,Integer.toString(defaultPort));
               }

               // Null when setPersonality could not load the provider class.
               if (gSecureSocketProvider == null)
               {
                   throw new NetException(
                       NetExceptionBundle.class,
                       NetExceptionBundle.SSL_NOT_AVAILABLE, "");
               }

               // The provider is set up before the random generator and socket are requested from
               // it.
               gSecureSocketProvider.setup();

               // Register random generator only the first time (cache it for future invocations)
               if (cRandomGenerator == null)
                    cRandomGenerator = gSecureSocketProvider.newRandomGenerator();
               gSecureSocketProvider.setRandomGenerator(cRandomGenerator);

               trySSLConnect();
           }
       }
       catch (NoClassDefFoundError e)
       {
           String wrk = "SSL libraries not installed: " +e.getMessage();
           JournalLogger.logError(NETSVC0016, Debug2.FAC_NETSVC, wrk);
           throw new IOException(wrk);
       }
       catch (IOException e)
       {
           // The provider decides whether the error allows one more attempt; that attempt runs
           // outside this try, so a second failure reaches the caller unchanged.
           if (gSecureSocketProvider == null)
               throw e;
           boolean retry = gSecureSocketProvider.handleIOException(e);
           if(!retry)
              throw new IOException(e.toString());
           else
              trySSLConnect();
       }
        catch (Exception e)
       {
           // Other failures, such as a non-numeric gSecureProxyPort in trySSLConnect, become an
           // IOException carrying the original exception's text.
           throw new IOException(e.toString());
       }
   }

   /**
    * Through a proxy, a socket is opened to the proxy, the tunnel request is sent in the clear,
    * and only then does the handshake start; otherwise the provider connects straight to the
    * target host.
    */
   public void trySSLConnect() throws IOException {

       JournalLogger.logDebugPlus(2, NETSVC0014
                                     ,Debug2.FAC_NETSVC
                                     ,url.toString()
                                     ,gProxyId);

       Socket sslSocket;
       int port ;

       if (gSecureProxyHost!=null &&
           gSecureProxyHost.length()>0 && usingProxy)
       {
           // Integer.valueOf throws on a non-numeric port here, unlike the default-port fallback
           // in httpConnect.
           if (gSecureProxyPort!=null && gSecureProxyPort.length()>0)
               port = Integer.valueOf(gSecureProxyPort).intValue();
           else
               port = defaultPort;
           // need to make socket first and then send a CONNECT request before
           // make the sslSocket
           // client creates socket
           gSecureSocketProvider.setAutoHandshake(false);
           // Auto handshake was switched off just before this so the socket does not begin the
           // handshake before the proxy has opened the tunnel.
           sslSocket = gSecureSocketProvider.newSocket(gSecureProxyHost, port);
           sslSocket.setSoTimeout(HttpURLConnection.gTimeout);

           // The provider's raw socket streams carry the tunnel request and the proxy's reply
           // before any encryption.
           inputStream = new BufferedInputStream((gSecureSocketProvider.getSocketInputStream()));
           outputStream = gSecureSocketProvider.getSocketOutputStream();

           // The tunnel targets the URL's port, or the https default when the URL has none.
           int p = url.getPort();
           if ( p < 0 )
               p = defaultPort;

           sendConnectRequest(p);

           // The tunnel is open, so the handshake with the target server now runs over it.
           gSecureSocketProvider.setAutoHandshake(true);
           gSecureSocketProvider.startHandshake();
       }
       else
       {  // client creates socket
           port = url.getPort();
                if (port < 0)
                    port = defaultPort;
           sslSocket = gSecureSocketProvider.newSocket(url.getHost(), port);
           sslSocket.setSoTimeout(HttpURLConnection.gTimeout);
       }
       // These streams replace the raw ones used for the tunnel exchange, so all traffic from here
       // on goes through the secure socket.
       inputStream = new BufferedInputStream(sslSocket.getInputStream());

       // Output is buffered, which is why getInputStream flushes after writing a request.
       outputStream = new BufferedOutputStream(sslSocket.getOutputStream());
       connected = true;
   }


   // Sends a CONNECT request to the proxy for the target port
   public int sendConnectRequest(int targetPort) throws IOException {

       // The type and port are saved so that, after the header is written with request type 4 and
       // the target port, the header is restored for the requests that follow on this connection.
       int currentReqType = requestHeader.getRequestType();
       int currentConPort = requestHeader.getConnectPort();
       requestHeader.setConnectPort(targetPort);
       requestHeader.setRequestType(4);
       requestHeader.setUsingProxy(usingProxy);
       outputStream.write(EncUtil.getNetBytes(requestHeader.toString()));
           requestHeader.setRequestType(currentReqType);
           requestHeader.setConnectPort(currentConPort);

       outputStream.flush();

       // Read the response header, basically wait for response from server
       String rspCode;
       // The reply is parsed with the same header kind that getInputStream uses for responses.
       HttpHeader rsphdr = new HttpHeader(2);

       rsphdr.read(inputStream);

       if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0017
                                              , Debug2.FAC_NETSVC))
           JournalLogger.logDebugPlus(5,  NETSVC0017
                                     ,Debug2.FAC_NETSVC
                                     ,rsphdr.getResponseMessage()
                                     );

       // Only 200 counts as success; any other reply throws an IOException whose text is the code
       // and message, such as "403 Forbidden".
       if (rsphdr.getResponseCode() == 200) {
           // success
           rsphdr = null;
           return(0);
       } else {
           // error occured
           rspCode = String.valueOf(rsphdr.getResponseCode()) + " " + rsphdr.getResponseMessage();
           rsphdr = null;
           throw new IOException(rspCode);
       }
   }

   /**
    * Reports the decision made by the latest setPersonality call.
    */
   public boolean usingProxy() {
       return usingProxy;
   }
}
