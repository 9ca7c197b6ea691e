package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A document type node read from the server. The context argument is not used; the record is
 * built from its values.
 */
class ClientRecord extends NSRecord {

    public static NSRecord create(Namespace ns, Values vals, ContextWrapper aContext) {
        return new ClientRecord(ns, vals);
    }

    private ClientRecord(Namespace ns, Values vals) {
        super(ns);
        setValues(vals);
    }

    /** Whether the node, loaded or a stub, is a publishable document type. */
    static boolean isPublishableRecord(NSNode node) {
        // A null node matches neither type and gives false. A stub answers from its own fields, so
        // the full node need not be loaded.
        if (node instanceof NSRecord) {
            return ((NSRecord) node).isPublishable();
        }
        return node instanceof NSRecordStub && ((NSRecordStub) node).isPublishableRecord();
    }
}
