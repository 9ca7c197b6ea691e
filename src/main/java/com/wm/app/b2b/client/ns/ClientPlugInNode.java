package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A node of a type the client has no class for (a plug-in's node). It keeps the node's name,
 * package and type from its values.
 */
class ClientPlugInNode extends NSNode {

    /**
     * aContext is not used. The node comes from ns and vals alone, and every call makes a new one.
     */
    public static NSNode create(Namespace ns, Values vals, ContextWrapper aContext) {
        return new ClientPlugInNode(ns, vals);
    }

    private ClientPlugInNode(Namespace ns, Values vals) {
        super(ns, vals);
    }
}
