/*
 * Stand-in for the random generator class of the commercial IAIK toolkit, which no package registry serves.
 * Hands out the JDK's SecureRandom.
 */
package iaik.security.random;

import java.security.SecureRandom;

public class SecRandom {

    private static SecureRandom def;

    public static synchronized SecureRandom getDefault() {
        if (def == null)
            def = new SecureRandom();
        return def;
    }
}
