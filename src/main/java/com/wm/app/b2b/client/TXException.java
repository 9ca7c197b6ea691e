package com.wm.app.b2b.client;

/** Thrown when the guaranteed-delivery manager fails a transaction. */
public class TXException extends ServiceException {

    public TXException(String s) {
        super(s);
    }

    /**
     * There is no bundle-key constructor here, only literal text or a cause.
     */
    public TXException(Throwable t) {
        super(t);
    }
}
