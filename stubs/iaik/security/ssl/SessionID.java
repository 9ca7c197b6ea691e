/*
 * Stand-in for the SSL session id of the commercial IAIK SSL toolkit, which no package registry serves.
 */
package iaik.security.ssl;

import java.util.Arrays;

public class SessionID {

    protected byte[] id;

    public SessionID(byte[] id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return o instanceof SessionID && Arrays.equals(id, ((SessionID) o).id);
    }

    public int hashCode() {
        return Arrays.hashCode(id);
    }
}
