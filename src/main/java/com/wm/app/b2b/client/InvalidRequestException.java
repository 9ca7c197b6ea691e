package com.wm.app.b2b.client;

/** Thrown when a request does not fit the client's state or settings. */
public class InvalidRequestException extends ServiceException {

    public InvalidRequestException(String s) {
        super(s);
    }

    public InvalidRequestException(Throwable t) {
        super(t);
    }

    /**
     * Takes a bundle class, key and source id in place of literal message text.
     */
    public InvalidRequestException(Class bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }
}
