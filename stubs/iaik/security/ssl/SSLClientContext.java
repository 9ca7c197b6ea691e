/*
 * Stand-in for the client-side SSL context of the commercial IAIK SSL toolkit, which no package registry
 * serves. See SSLContext.
 */
package iaik.security.ssl;

public class SSLClientContext extends SSLContext {
}
