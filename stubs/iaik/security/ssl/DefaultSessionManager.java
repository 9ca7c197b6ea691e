/*
 * Stand-in for the default SSL session cache of the commercial IAIK SSL toolkit, which no package
 * registry serves. A map from session id to session.
 */
package iaik.security.ssl;

import java.util.Hashtable;

public class DefaultSessionManager extends SessionManager {

    protected Hashtable sessions = new Hashtable();

    public void cacheSession(SSLTransport transport, Session session) {
        if (session != null && session.getID() != null)
            sessions.put(session.getID(), session);
    }

    public Session getSession(SSLTransport transport, SessionID id) {
        return id == null ? null : (Session) sessions.get(id);
    }
}
