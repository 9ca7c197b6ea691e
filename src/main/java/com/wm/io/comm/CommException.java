package com.wm.io.comm;

/**
 * Error on a communication link. It may wrap the exception that caused it; it is Serializable so a
 * link can carry it inside a message.
 */
public class CommException extends Exception {

    private Throwable wrapped;

    public CommException(String msg) {
        super(msg);
    }

    public CommException(Throwable wrapped) {
        super(wrapped);
        // Kept as well as passed to super so getWrappedException returns it; the message-only
        // constructor leaves it null.
        this.wrapped = wrapped;
    }

    /** The exception this one wraps, or null. */
    public Throwable getWrappedException() {
        return wrapped;
    }
}
