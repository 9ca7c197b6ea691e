/*
 * Holds the state of one proxy socket link (socket, buffered streams, host, port, credentials,
 * last-use time and availability). It also builds a header IData from the stored credentials and
 * the caller's properties.
 */
package com.wm.driver.comm.b2b.socket.proxy;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.util.UUID;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.Properties;

public class ProxySocketLink extends SocketLink {

	// These are the link states
	public final int AVAIL = 1;
	public final int INUSE = 2;

	public static final boolean log = true;

	private String id;
	protected Socket socket;
	protected BufferedOutputStream out;
	protected BufferedInputStream in;
	protected LinkParameters linkParms;
	protected ILinkListener linkListener;
	protected String basicAuth;
	protected int port;
	protected String host;
	protected long lastUsed = 0l;
	/**
	 * New links start AVAIL; INUSE is the only other state defined.
	 */
	protected int state = AVAIL;
	protected IDataBinCoder inBinCoder = null, outBinCoder = null;

	private static Object idlock = new Object();

	/**
	 * The static lock makes id generation run one call at a time across all instances.
	 */
	private String nextUUID() {
		String uuid = null;
		synchronized (idlock) {
			uuid = UUID.generate();
		}
		return uuid;
	}

	public ProxySocketLink(LinkParameters lp) throws CommException {
		super(lp);
		// Only this constructor sets id; the socket constructor leaves it null.
		this.id = "ProxySocketLink:" + UUID.generate();
	}

	public ProxySocketLink(Socket s, LinkParameters lp) throws CommException {
		super(s, lp);
	}

	/**
	 * Session is always "false" and Authorization copies basicAuth, so set basicAuth first; a
	 * Cookie or Content-Type key absent from p is inserted with a null value.
	 */
	protected IData createHeader(Properties p) {
		IData hdr = IDataFactory.create();
		IDataCursor cr = hdr.getCursor();

		cr.insertAfter("Session", "false");

		cr.insertAfter("Authorization", this.basicAuth);

		cr.insertAfter("Cookie", p.get("Cookie"));
		cr.insertAfter("Content-Type", p.get("Content-Type"));
		cr.destroy();

		return hdr;
	}

}
