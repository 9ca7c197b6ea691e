/*
 * Stand-in for the SSL session manager of the commercial IAIK SSL toolkit, which no package registry serves.
 * Holds the process-wide default manager.
 */
package iaik.security.ssl;

public abstract class SessionManager {

    private static SessionManager def;

    public static synchronized void setDefault(SessionManager manager) {
        // Only stored: no socket in this stub consults it.
        def = manager;
    }

    public abstract void cacheSession(SSLTransport transport, Session session);

    public abstract Session getSession(SSLTransport transport, SessionID id);
}
