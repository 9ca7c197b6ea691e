/*
 * Listens on a TCP port and turns each accepted connection into a SocketLink. The constructor
 * reads an optional bind host and a port from the URL and the backlog from SOCKET.BACKLOG (default
 * 200), then opens the server socket. accept waits up to the timeout for one client; close shuts
 * the listener and sets done, after which accept throws.
 */
package com.wm.driver.comm.b2b.socket;

import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkServer;
import com.wm.util.comm.LinkParameters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

public class SocketLinkServer implements ILinkServer {

    public static final String BACKLOG_PROP = "SOCKET.BACKLOG";
	public static final String TIMEOUT_PROP = "SOCKET.TIMEOUT";

	ServerSocket server;
	boolean done;

	public SocketLinkServer(LinkParameters lp) throws com.wm.io.comm.CommException{

		// "host:port" binds to that host's address, while a URL with a single field such as "5555"
		// is taken as a port on all local addresses.
		StringTokenizer st = new StringTokenizer(lp.getURL(), ":");
		String host = null;

		if (st.countTokens() > 1) {
			host = st.nextToken();
		} else {
			host = null;
		}

		// A non-numeric port or backlog throws NumberFormatException rather than CommException.
		int port = Integer.parseInt(st.nextToken());

		int backlog = Integer.parseInt(lp.getArg(BACKLOG_PROP, "200"));

		setup(host, port, backlog);

	}

	private void setup(String local, int port, int backlog) throws com.wm.io.comm.CommException{
		try{
			if (local != null) {
				server = new ServerSocket(port, backlog, InetAddress.getByName(local));
			} else {
				server = new ServerSocket(port, backlog);
			}
    	}catch(IOException e){
    		// Failures to bind, such as a port already in use, become CommException carrying only
    		// the message.
    		throw (CommException)new CommException(e.getMessage()).fillInStackTrace();
		}
		done = false;
    }

	/**
     * Wait until timeout for open connection.
	 * Constructs a new instance of the SocketLink
	 * with the input socket as the basic connection.
     */
    public ILink accept(long timeout) throws com.wm.io.comm.CommException {

		if(done){
			throw new CommException("ConnectionServer closed");
		}

		/*
		 *  Zero means wait indefinitely; negative values default to 1.
		 */
        if (timeout < 0)
            timeout = 1;

		try{
			this.server.setSoTimeout((int)timeout);
			// When the timeout expires, accept throws SocketTimeoutException, an IOException, so
			// the caller gets CommException.
			Socket conn = server.accept();

			// The new link's URL records the peer's address and port, not the listening port.
			LinkParameters lp = new LinkParameters(conn.getInetAddress().getHostAddress() + ":" + conn.getPort());

			return new SocketLink(conn, lp);
		}catch(IOException e){
    		throw (CommException)new CommException(e.getMessage()).fillInStackTrace();
		}
    }

	/**
     * Shutdown the link server
     */
    public void close() {
		try{
			// The done flag makes repeated close calls harmless; if close throws, done stays
			// false.
			if(!done){
				server.close();
				done = true;
			}
		}catch(IOException e){}
	}

	public String toString() {
		return "SocketLinkServer:" + server.toString();
	}

}
