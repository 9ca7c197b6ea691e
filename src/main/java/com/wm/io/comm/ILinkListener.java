package com.wm.io.comm;

/** Told when a link goes down, comes back, or fails. */
public interface ILinkListener {

    void linkDown();

    void linkReconnect();

    /**
     * The failure comes as a CommException, which may wrap its cause.
     */
    void linkError(CommException e);
}
