package com.wm.app.b2b.client;

import com.wm.lang.ns.NSNode;

/**
 * Told by the client's node cache when a cached node is about to be replaced by a stub, for
 * example after the node changed on the server.
 */
public interface CachedNSNodeListener {

    /** False keeps the cached node in place. */
    boolean isOKToReplaceNode();

    /**
     * Receives the stub that is to take the cached node's place.
     */
    void replaceNode(NSNode stub);
}
