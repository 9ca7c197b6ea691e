/*
 * Stand-in for the SSL session of the commercial IAIK SSL toolkit, which no package registry serves.
 * An entry of the session cache, found by its SessionID; the JDK's SSL engine keeps its own sessions.
 */
package iaik.security.ssl;

public class Session {

    protected SessionID id;

    public Session(SessionID id) {
        this.id = id;
    }

    public SessionID getID() {
        return id;
    }
}
