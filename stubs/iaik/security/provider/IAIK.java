/*
 * Stand-in for the commercial IAIK JCE provider, which no package registry serves.
 * A provider under the same name that registers no algorithms of its own: the JDK's providers do the work.
 */
package iaik.security.provider;

import java.security.Provider;

public class IAIK extends Provider {

    public IAIK() {
        super("IAIK", "1.0", "Stand-in for the IAIK provider; registers no algorithms");
    }
}
