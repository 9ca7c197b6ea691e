package com.wm.net;

/**
 * A request or response header that is not valid HTTP, with the status code to answer it with.
 */
public class HttpFormatException extends NetException {

    /**
     * The HTTP status code to answer the faulty request or response with. Only the constructor
     * sets it.
     */
    protected int status;

    public HttpFormatException(Class bundleClass, String messageKey, String parentEventId, int status) {
        super(bundleClass, messageKey, parentEventId);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
