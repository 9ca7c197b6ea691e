package com.wm.app.b2b.client;

/** Thrown when the server refuses the caller: bad credentials, a lost session, an unsupported protocol. */
public class AccessException extends ServiceException {

    public AccessException(String s) {
        super(s);
    }

    public AccessException(Throwable t) {
        super(t);
    }

    /**
     * Takes a bundle class, key and source id in place of literal message text.
     */
    public AccessException(Class bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
