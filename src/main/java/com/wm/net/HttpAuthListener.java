package com.wm.net;

/**
 * Answers an HTTP authentication challenge.
 */
public interface HttpAuthListener {

    /**
     * Returns the value of the Authorization header for the given challenge (the value of the
     * WWW-Authenticate header), or null when no credentials can be given.
     */
    String getHttpAuth(String challenge);
}
