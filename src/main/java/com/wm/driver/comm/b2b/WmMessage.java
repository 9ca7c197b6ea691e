package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.io.comm.CommException;
import com.wm.io.comm.IMessage;
import com.wm.util.coder.IDataCodable;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

/**
 * Base for messages exchanged over a connection; getIData and setIData convert it to and from a
 * keyed IData, and the static factories choose InvokeMessage or DocumentMessage from msgType.
 */
public abstract class WmMessage implements IDataCodable, IMessage {

    /**
     * Static logging flag.
     */
    public static final boolean log = false;
    /**
     * Message type codes stored under MSGTYPE. Any other value is handled as INVOKE_MESSAGE by the
     * factories below.
     */
    public static final int INVOKE_MESSAGE = 3;
    public static final int DOCUMENT_MESSAGE = 4;
    /**
     * Keys used by getIData and setIData. Renaming any of them breaks decoding of containers built
     * with the old key.
     */
    public static final String UUID = "UUID";
    public static final String COMMAND = "COMMAND";
    public static final String HEADER = "HEADER";
    public static final String BODY = "BODY";
    public static final String MSGTYPE = "MSGTYPE";
    public static final String PROPERTIES = "PROPERTIES";
    public static final String TTL = "TTL";
    public static final String ERROR = "ERROR";
    
    
    public static final String MESSAGE_TYPE_KEY = "MessageType";

	/**
	 * Content-Type message header key.
     */
	public static final String CONTENT_TYPE_KEY = "Content-Type";

    /**
	 * Session ID message header key.
     */
	public static final String SESSION_KEY = "Cookie";

    /**
     * User-Agent message header key.
     */
    public static final String USER_AGENT_KEY = "User-Agent";

    /**
     * Authorization message header key.
     */
    public static final String BASIC_AUTH_KEY = "Authorization";

    /**
     * Authorization message header key (for SSL).
     */
    public static final String SECURE_AUTH_KEY = "SSL-Authorization";
    
    /**
     * Accept-Language message header key.
     */
    public static final String LANGUAGE_KEY = "Accept-Language";    

	/**
	 * Session ID message header key for response.
     */
	public static final String SESSION_RESPONSE_KEY = "Set-Cookie";

	/**
	 * Flag for client authentication is required or not.
     */
	public static final String REQUIRE_CLIENTAUTH_KEY = "$clientAuth";


    /**
     * Protocol-Properties key.
     */
	public static final String PROTOCOL_PROPS_KEY = "ProtocolProps";

    /**
     * Protocol-Response-Properties key.
     */
	public static final String PROTOCOL_RES_PROPS_KEY = "ProtocolResProps";


    // Default TTL is 3 minutes (180000 millis)
    public static final long DEFAULT_TTL = 180000;


    /**
     * Message ID uniquely identifies a message.
     */
    protected String uuid;

    /**
     * Service name (or document type) that this message represents.
     */
    protected String cmd;

    /**
     * Header document that be used just to format the outbound message but
     * also can be used for other information needed during this message life
     * cycle.
     */
    protected IData hdr;

    /**
     * Message payload IData object.
     */
    protected IData body;

    /**
     * Holder for message specific information.
     */
    protected Properties props;

    /**
     * Message deliver time-to-live.
     */
    protected long ttl;

    /**
     * Event message type.
     */
    protected int msgType;

    /**
     * Wrapper object that encapsulates and Exception associated with this message
     */
    protected CommException err;

    /**
     * Default constructor.
     */
    public WmMessage() {
        // Same defaults that setIData applies when MSGTYPE or TTL is absent.
        msgType = INVOKE_MESSAGE;

        ttl = DEFAULT_TTL;
    }

    /**
     * Constructor that properly initializes message data.
     */
    protected WmMessage(String uuid, String serviceName, IData hdr,
                        IData parms, long ttl, int msgType,
                        Properties props) {
        // Fields are stored as given with no null checks, so header accessors must allow hdr to be
        // null.
        this.uuid = uuid;
        this.cmd = serviceName;
        this.hdr = hdr;
        this.body = parms;
        this.ttl = ttl;
        this.msgType = msgType;
        this.props = props;
    }

    /**
     * Retrieve this message's unique identifier.
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * Get the command associated with this message.
     */
    public String getCommand() {
        return cmd;
    }

    /**
     * Get any message specific arguments that were used to create this message.
     */
    public Properties getProperties() {
        return props;
    }

    /**
     * Return any data contained in this message
     */
    public IData getData() {
        return body;
    }

    /**
     * Access this messages Exception (if any) associated with this message.
     */
    public CommException getError() {
        return err;
    }

    /**
     * Access this message header document
     */
    public IData getHeader() {
        return hdr;
    }

    /**
     * Access this message expiry ttl.
     */
    public long getTTL() {
        return ttl;
    }

    /**
     * Access this messages type
     */
    public int getMsgType() {
        return msgType;
    }


    /**
     * Set the data for this message.
     */
    public void setData(IData d) {
        this.body = d;
    }


    /**
     * Set the header document for this message
     */
    public void setHeader(IData h) {
        this.hdr = h;
    }

    /**
     * Associate an Exception with this message
     */
    public void setError(CommException e) {
        this.err = e;
    }

 	/**
 	 * Get content type from headers.
 	 * @return content-type, or null if there isn't any.
 	 */
    public String getContentType() {
        // All header accessors return null, or do nothing, when hdr is null; they never create a
        // header.
        String ctype = null;
        if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
			if (cr.first(CONTENT_TYPE_KEY)) {
            	ctype = (String) cr.getValue();
            }
            // Destroy the cursor on every path so it is released even when the key was not found.
            cr.destroy();
        }
		return ctype;
    }

    /**
     * Set content type to header.
     * @param contentType Content-Type to set to header.
     */
    public void setContentType(String contentType) {
        if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
			// A null contentType removes the header entry instead of storing a null value.
			if (contentType==null) {
            	if (cr.first(CONTENT_TYPE_KEY)) {
					cr.delete();
				}
            } else {
            	if (cr.first(CONTENT_TYPE_KEY)) {
                	cr.setValue(contentType);
            	} else {
	                // Inserts only when the key is absent, so the header never holds Content-Type
	                // twice.
	                cr.insertAfter(CONTENT_TYPE_KEY, contentType);
            	}				
            }
            cr.destroy();
        }
    }
    
    
    /**
     * Get locale information from headers.
     * @return locale string or null if there isn't any.
     */
    public String getLocale() {
        String locale = null;
        if (hdr != null) {
            // Looks the key up with a hash cursor here, while the Content-Type accessors use a
            // plain cursor.
            IDataHashCursor cr = hdr.getHashCursor();
            if (cr.first(LANGUAGE_KEY)) {
                locale = (String) cr.getValue();
            }
            cr.destroy();
        }
        return locale;
    }

    /**
     * Get response headers.
     * @return IData withen response headers.
     */
    public IData getResponseHeaders() {
        IData responseHdrs = null;
        if (hdr != null) {
            IDataHashCursor cr = hdr.getHashCursor();
            // The response headers are a nested IData stored under PROTOCOL_RES_PROPS_KEY inside
            // the header.
            if (cr.first(PROTOCOL_RES_PROPS_KEY)) {
                responseHdrs = (IData) cr.getValue();
            }
            cr.destroy();
        }
        return responseHdrs;
    }

    /**
     * Set response headers.
     * @param responseHdrs response headers wihth form of IData.
     */
    public void setResponseHeaders(IData responseHdrs) {
        if (hdr != null) {
            IDataHashCursor cr = hdr.getHashCursor();
			// Null removes the nested response headers, matching setContentType.
			if (responseHdrs==null) {
                if (cr.first(PROTOCOL_RES_PROPS_KEY)) {
                    cr.delete();
                }
            } else {
                if (cr.first(PROTOCOL_RES_PROPS_KEY)) {
                    cr.setValue(responseHdrs);
                } else {                                        
                    cr.insertAfter(PROTOCOL_RES_PROPS_KEY, responseHdrs);
                }
            }
            cr.destroy();
        }
    }


    /**
     * Get user-agent from headers.
     * @return user agent or null if there isn't any.
     */
    public String getUserAgent() {
        String ctype = null;
        if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
            if (cr.first(USER_AGENT_KEY)) {
                ctype = (String) cr.getValue();
            }
            cr.destroy();
        }
        return ctype;
    }

	/**
	 * Get session id from headers.
	 * @return session id or null if there isn't any.
     */
    public String getSessionID() {
        String ctype = null;
        if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
			if (cr.first(SESSION_KEY))
                ctype = (String) cr.getValue();
            cr.destroy();
        }
        return ctype;
    }

	/**
	 * Get session id written in response header.
	 * @return session id or null if there isn't any.
     */
    public String getSessionResponseID() {
        String ctype = null;
        if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
			if (cr.first(SESSION_RESPONSE_KEY))
                ctype = (String) cr.getValue();
            cr.destroy();
        }
        return ctype;
    }

	/**
	 * Set new session id to response header.
	 * @param ssnId new session id string or null to remove.
     */
    public void setSessionID(String ssnId) {
		// Writes under SESSION_RESPONSE_KEY (Set-Cookie), not SESSION_KEY, so getSessionID does
		// not see the new value.
		if (hdr != null) {
            IDataCursor cr = hdr.getCursor();
			if (ssnId==null) {
				if (cr.first(SESSION_RESPONSE_KEY)) {
					cr.delete();
				}
			} else {
				if (cr.first(SESSION_RESPONSE_KEY)) {
					cr.setValue(ssnId);
				} else {
					cr.insertAfter(SESSION_RESPONSE_KEY, ssnId);
				}
			}
			cr.destroy();
		}
	}

    /**
     * Convert X509Certificate array to Vector so that be serializable.
     */
    public static Vector createSerializableCertificates(X509Certificate[] chain) {
        // Stores each certificate as its encoded byte array, so the Vector holds only byte[]
        // elements.
        Vector v = new Vector(chain.length);
        try {
            for (int i = 0; i < chain.length; i++) {
                v.addElement(chain[i].getEncoded());
            }
            return v;
        } catch (CertificateEncodingException e) {
            // return the certificates encoded so far
        }
        return v;
    }

    /**
     * Convert vector of encoded certificates to X509Certificate array.
     */
    public static X509Certificate[] deSerializeCertificates(Vector v) throws CertificateException {
        // Each element must be a byte[] produced by createSerializableCertificates; any other type
        // throws ClassCastException.
        int size = v.size();
        X509Certificate[] chain = new X509Certificate[size];
        for (int i = 0; i < size; i++) {
            byte[] b = (byte[]) v.elementAt(i);
            // Decoding uses the iaik X509Certificate class; parse errors propagate as
            // CertificateException.
            iaik.x509.X509Certificate cert =
                new iaik.x509.X509Certificate(b);
            chain[i] = cert;
        }
        return chain;
    }

    /**
     * Set this message from an IData.
     */
    public void setIData(IData data) {
        // Every field is overwritten. A missing key resets it to null or to its default, not to
        // its previous value.
        IDataCursor idhc = data.getCursor();
        if (idhc.first(UUID)) {
            uuid = (String) idhc.getValue();
        } else {
            uuid = null;
        }

        if (idhc.first(COMMAND)) {
            cmd = (String) idhc.getValue();
        } else {
            cmd = null;
        }

        if (idhc.first(HEADER)) {
            hdr = (IData) idhc.getValue();
        } else {
            hdr = null;
        }

        if (idhc.first(BODY)) {
            body = (IData) idhc.getValue();
        } else {
            body = null;
        }

        if (idhc.first(MSGTYPE)) {
            // MSGTYPE must be an Integer and TTL a Long, the types that getIData writes; other
            // types throw ClassCastException.
            msgType = ((Integer) idhc.getValue()).intValue();
        } else {
            msgType = INVOKE_MESSAGE;
        }

        // Time To Live
        if (idhc.first(TTL)) {
            ttl = ((Long) idhc.getValue()).longValue();
        } else {
            ttl = DEFAULT_TTL;
        }

        if (idhc.first(ERROR)) {
            err = (CommException) idhc.getValue();
        } else {
            err = null;
        }

        idhc.destroy();
    }

    /**
     * Return an IData representation of this message.
     */
    public IData getIData() {
        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();

        // Null fields are still inserted, so the keys are always present; only ERROR is omitted
        // when there is no error.
        idc.insertAfter(UUID, uuid);
        idc.insertAfter(COMMAND, cmd);
        idc.insertAfter(HEADER, hdr);
        idc.insertAfter(BODY, body);
        idc.insertAfter(MSGTYPE, new Integer(msgType));

        // Time To Live
        idc.insertAfter(TTL, new Long(ttl));

        if (err != null) {
            idc.insertAfter(ERROR, err);
        }

        idc.destroy();
        return idata;
    }

    public String toString() {
        return (new StringBuffer()).append("(").append(getUUID()).append(",")
                .append(getCommand()).append(",")
                .append(getHeader()).append(",")
                .append(getData()).append(",")
                .append(getMsgType()).append(",")
                .append(getTTL()).append(")").toString();
    }

    /**
     * Check a result payload exception object and create a CommException
     * from it.
     *
     * @param msg
     */
    static public void checkForError(WmMessage msg) {
        IData msgBody = msg.getData();
        if (msgBody == null) {
            return;
        }
        IDataCursor dc = msgBody.getCursor();
        // A body containing $errorInfo marks the message as failed. $localizedError is preferred
        // over $error, and if neither is present the error message is empty.
        if (dc.first("$errorInfo")) {
            IData errorStructure = (IData) dc.getValue();
            StringBuffer errMsg = new StringBuffer();
            IDataCursor esCur = errorStructure.getCursor();
            if (esCur.first("$localizedError")) {
                errMsg.append(esCur.getValue());
            } else if (esCur.first("$error")) {
                errMsg.append(esCur.getValue());
            }
            // The whole body is attached to the exception along with the message text.
            WmCommException wce = new WmCommException(errMsg.toString(), msgBody);
            msg.setError(wce);
        }
    }

    /**
     * Create a message of the specified type from the given parameters.
     */
    static public WmMessage createMessage(String uuid, String cmd, IData hdr,
                                          IData parms, int msgType, Properties props) {
        switch (msgType) {
            case INVOKE_MESSAGE:
                // Messages built here always get DEFAULT_TTL; any other TTL has to be set through
                // the constructor.
                return new InvokeMessage(uuid, cmd, hdr, parms, DEFAULT_TTL, props);
            case DOCUMENT_MESSAGE:
                return new DocumentMessage(uuid, cmd, hdr, parms, DEFAULT_TTL, props);
            default:
                return new InvokeMessage(uuid, cmd, hdr, parms, DEFAULT_TTL, props);
        }

    }

    /**
     * Create a message of the specified type from the given IData
     * object.
     *
     * @param container the IData rep
     */
    static public WmMessage createMessage(IData container) {
        IDataCursor idhc = container.getCursor();

        WmMessage msg = null;

        int mType = INVOKE_MESSAGE;

        // Reads MSGTYPE first so the right subclass is chosen before setIData fills in the fields.
        if (idhc.first(MSGTYPE)) {
            mType = ((Integer) idhc.getValue()).intValue();
        }
        switch (mType) {
            case INVOKE_MESSAGE:
                msg = new InvokeMessage();
                msg.setIData(container);
                break;
            case DOCUMENT_MESSAGE:
                msg = new DocumentMessage();
                msg.setIData(container);
                break;
            default:
                msg = new InvokeMessage();
                msg.setIData(container);
                break;
        }

        return msg;
    }

    /**
     * Create a message with attributes of the given message, and
     * attach second argument as the payload for the returned message.
     *
     * @param msg an existing message payload
     * @param parms parameter list for the call.
     */
    static public WmMessage createCorelatedMessage(WmMessage msg, IData parms) {
        // Reuses the uuid, command, header and properties of msg, so the reply shares the same
        // header object, but the TTL is reset to DEFAULT_TTL.
        switch (msg.getMsgType()) {
            case INVOKE_MESSAGE:
                return new InvokeMessage(msg.getUUID(), msg.getCommand(),
                        msg.getHeader(), parms,
                        DEFAULT_TTL, msg.getProperties());
            case DOCUMENT_MESSAGE:
                return new DocumentMessage(msg.getUUID(), msg.getCommand(),
                        msg.getHeader(), parms,
                        DEFAULT_TTL, msg.getProperties());
            default:
                return new InvokeMessage(msg.getUUID(), msg.getCommand(),
                        msg.getHeader(), parms,
                        DEFAULT_TTL, msg.getProperties());
        }
    }


}
