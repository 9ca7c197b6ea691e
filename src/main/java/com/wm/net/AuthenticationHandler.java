/*
 * Declares an HttpAuthListener that reports whether it can process a given authentication header
 * and whether it needs keep-alive.
 */
package com.wm.net;

public interface AuthenticationHandler extends HttpAuthListener {
    boolean needKeepAlive();
    boolean canProcess(String authenticationHeader);
}
