package com.wm.driver.comm.b2b.http;

import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.io.comm.CommException;
import com.wm.net.Net504Exception;
import com.wm.security.TrustManager;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.UUID;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
* HTTP link that keeps a session with the server
*
*/
public class SessionHTTPLink extends HTTPLink
{
    /** Session id */
    private String sessionId;
    /** Flag to indicate whether or not to post an ping cmd */
    private boolean needPing;

    /** timed ping class */
    private Pinger pinger;

    /** Create session link ID */
    private String id = "session-http:" + UUID.generate();


    /**
	* Create an SessionHTTPLink object
	*
    * @param linkInfo Link parameters
	* @throws CommException unable to establish a link
	*/
    public SessionHTTPLink(LinkParameters linkInfo) throws CommException
    {
        // The superclass parses the host and port, which the connect request below needs.
        super(linkInfo);
        // must establish a session with server
        WmMessage requestMsg = WmMessage.createMessage(UUID.generate(), INIT_CMD, null, null, WmMessage.INVOKE_MESSAGE, null);
        // The Set-Cookie of this reply supplies the session id used by every later request. On
        // error the pinger is never started.
        WmMessage replyMsg = transportMsg(requestMsg);
        CommException e = replyMsg.getError();
        if (e != null)
            throw e;
        // store endpoint information (wm server version and rpc version)
        setEndPointInfo(replyMsg.getData());

        isConnected = true;

        // start thread to ping server
        // default 2 minutes
        pinger = new Pinger(this, 2*60*1000L);
        // Pings every 120000 ms (2 minutes), unless traffic in between made the ping unnecessary.
        pinger.start();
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
        InputStream   ipStream = null;
        OutputStream  opStream = null;
        WmMessage result = null;
        Object savedCredentials = TrustManager.getKeyAndChain();

        try {
            TrustManager.setKeyAndChain(sslCredentials); // set with current credentials
            HttpURLConnection uc = com.wm.net.HttpURLConnection.getHttpURLConnection(createURL());

            IDataBinCoder idataCoder = new IDataBinCoder();

            uc.setDoOutput(true);

            // Setting header
            if (basicAuth != null)
                uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
            // The session travels in the "ssnid" cookie; no cookie is sent until the connect reply
            // has provided one.
            if (sessionId != null)
                uc.setRequestProperty("Cookie", Strings.cat("ssnid=", sessionId));

            opStream = uc.getOutputStream();
            uc.setRequestProperty("Content-Type", idataCoder.getContentType());
            uc.setRequestProperty("Accept-Language", locale);
            idataCoder.encode(opStream, msg.getIData());

            ipStream = uc.getInputStream();
            IData returnData = idataCoder.decode(ipStream);

            if (returnData == null) {
                throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
            }
            else {
                result = WmMessage.createMessage(returnData);
            }

            String newSessionId = getCookieId(uc.getHeaderField("Set-Cookie"));

            // A reply without a session cookie keeps the current id.
            if (newSessionId != null && !newSessionId.equals(sessionId))
                sessionId = newSessionId;
            // Any successful exchange makes the next scheduled ping unnecessary.
            setNeedPing(false);

            if (!isValid && linkListener != null) {
                // we are coming back up, need to resume, resync
                linkListener.linkReconnect();
            }
            isValid = true;

            // if error occurred on host, throw an exception
            WmMessage.checkForError(result);
        }
        catch (Net504Exception n504e) {
            // A 504 reports linkError instead of linkDown and leaves isValid and the connection
            // state unchanged.
            CommException e = new CommException(n504e);
            if (linkListener != null)
                linkListener.linkError(e);
            // the request still gets a reply, carrying the error
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
        }
        catch (IOException ioe)
        {
            isValid = false;

            String errMsg = ioe.getMessage();
            if (errMsg != null) {
                if (errMsg.indexOf("Invalid Session") < 0
                    && errMsg.indexOf("Authorization Required") < 0) {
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
            return result;
        }
    }

    /** Terminate the session */
    public void disconnect()
    {
        try {
            String uuid = UUID.generate();

            WmMessage requestMsg = WmMessage.createMessage(uuid, "wm.server:disconnect", null, null, WmMessage.INVOKE_MESSAGE, null);
            // Sent while the session cookie is still set. isConnected is cleared only afterwards,
            // so a failure here can still report linkDown.
            transportMsg(requestMsg);

            // Unlike the base class, this method does not call linkDown itself.
            isConnected = false;

            // notify ping thread
            if (pinger != null)
              pinger.interrupt();

            setNeedPing(false);
            pinger = null;
            basicAuth = null;
            host = null;
            sessionId = null;
        }
        catch (Exception e) {}
    }

    /**
    * Flag to indicate whether a ping command is necessary
	*
    * @param ping true if a ping is required, false otherwise
	*/
    private synchronized void setNeedPing(boolean ping)
    {
        // Shares its monitor with pingServer, so a request that finishes during a ping waits until
        // that ping is done.
        needPing = ping;
    }

    /**
    * Method to post a ping command to the server.
	*/
    private synchronized void pingServer()
    {
        // needPing starts false, and the pinger sets it after each interval. With no traffic, the
        // first ping goes out about 4 minutes after connect, because the 2-minute tick only arms
        // the flag.
        if (!needPing) return;

        try {
            String uuid = UUID.generate();

            WmMessage requestMsg = WmMessage.createMessage(uuid, "wm.server:ping", null, null, WmMessage.INVOKE_MESSAGE, null);
            WmMessage replyMsg = transportMsg(requestMsg);
            if (replyMsg.getError() != null) {
                // exception during ping
            }
        }
        catch (Exception e) {
            JournalLogger.log(3, Debug2.FAC_CONTEXT);
        }
        // A failed ping still arms the next one; transportMsg has already updated isValid and told
        // the listener.
        setNeedPing(true);
    }

    /**
    * Get the session id from the set-cookie http header
	*
    * @param cookie the value of the set-cookie http header
    * @return String the session id
	*/
    private String getCookieId(String cookie)
    {
        int start = 0;

        if (cookie == null) return null;

        // E.g. "ssnid=abc123; Path=/" gives "abc123"; the 6 is the length of "ssnid=".
        start = cookie.indexOf("ssnid=");

        if (start >= 0) {
            int end = cookie.indexOf(";", start+1);
            // the session id may be the last attribute of the cookie
            if (end < 0)
                end = cookie.length();
            return cookie.substring(start+6, end);
        }
        return null;
    }

    /**
    * Inner class to periodically ping the server
	*
	*/
    static class Pinger extends Thread
    {

        long timeout;
        private final SessionHTTPLink sessionLink;

        /**
        * Create a ping-thread object
		*
        * @param sessionLink the http session link object
		*/
        public Pinger(SessionHTTPLink sessionLink)
        {
            this(sessionLink, 2*60*1000L);
        }

        /**
        * Create a ping-thread object
		*
        * @param sessionLink the http session link object
        * @param timeout_ the delay in ms between successive postings
		*/
        public Pinger(SessionHTTPLink sessionLink, long timeout_)
        {
            super("SessionHTTPLink:Pinger");
            this.sessionLink = sessionLink;
            timeout = timeout_;
        }

        public void run()
        {
            // Interrupting the thread ends the loop. An interrupt that arrives during a ping takes
            // effect at the next sleep.
            try {
                while (true) {
                    sleep(timeout);
                    sessionLink.pingServer();
                    sessionLink.setNeedPing(true);
                }
            }
            catch (InterruptedException ie)  {
            }
        }
    }
}
