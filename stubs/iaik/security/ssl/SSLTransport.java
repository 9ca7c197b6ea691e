/*
 * Stand-in for the SSL transport type of the commercial IAIK SSL toolkit, which no package registry serves.
 */
package iaik.security.ssl;

public interface SSLTransport {

    boolean getUseClientMode();
}
