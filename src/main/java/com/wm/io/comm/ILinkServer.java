package com.wm.io.comm;

/** Accepts links from peers. */
public interface ILinkServer {

    /** The next link a peer opens, waiting at most timeout ms. */
    ILink accept(long timeout) throws CommException;

    /**
     * Stops the server from accepting further links from peers.
     */
    void close();
}
