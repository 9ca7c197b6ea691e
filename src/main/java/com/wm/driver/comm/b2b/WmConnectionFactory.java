package com.wm.driver.comm.b2b;

import com.wm.driver.comm.b2b.http.HTTPConnection;
import com.wm.driver.comm.b2b.http.HTTPLink;
import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.driver.comm.b2b.socket.SessionSocketLink;
import com.wm.driver.comm.b2b.socket.SocketConnection;
import com.wm.driver.comm.b2b.socket.SocketLink;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.util.comm.LinkParameters;

/**
 * Opens a driver connection from its settings: an HTTP(S) or socket link, with or without a
 * session, wrapped in a message connection. The caller marks it ready with setLinkReady().
 * Only volatile delivery is offered; guaranteed delivery is refused.
 */
public final class WmConnectionFactory {

    private WmConnectionFactory() {
    }

    public static WmConnection create(WmConnectionParms parms) throws CommException {
        // QOS is checked before any link is built, so a refused request opens nothing.
        if (parms.getQOS() != WmConnectionParms.QOS_VOLATILE) {
            throw new CommException("Unsupported QOS type:" + parms.getQOS());
        }
        LinkParameters lp = parms.getLinkParameters();
        switch (parms.getTransportType()) {
        case WmConnectionParms.TRANSPORT_HTTP:
        case WmConnectionParms.TRANSPORT_HTTPS:
            // HTTP and HTTPS take the same path. The session flag picks the session link class.
            ILink http = parms.getUseSession() ? new SessionHTTPLink(lp) : new HTTPLink(lp);
            // The connection is returned before it is ready. The caller must call setLinkReady()
            // on it.
            return new HTTPConnection(new com.wm.util.comm.Connection(http), parms);
        case WmConnectionParms.TRANSPORT_SOCK:
            ILink sock = parms.getUseSession() ? new SessionSocketLink(lp) : new SocketLink(lp);
            return new SocketConnection(new com.wm.util.comm.Connection(sock), parms);
        // Any other transport code is refused before a link is made.
        default:
            throw new CommException("Unsupported TRANSPORT type:" + parms.getTransportType());
        }
    }
}
