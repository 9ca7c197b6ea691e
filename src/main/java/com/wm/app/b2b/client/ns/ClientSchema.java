package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * A schema node read from the server. The context argument is not used; the schema is built
 * from its values.
 */
class ClientSchema extends NSSchema {

    public static NSSchema create(Namespace ns, Values vals, ContextWrapper aContext) {
        return new ClientSchema(ns, vals);
    }

    private ClientSchema(Namespace ns, Values vals) {
        // Built from the namespace alone; everything else the schema holds comes from vals through
        // setValues.
        super(ns, null, null);
        setValues(vals);
    }
}
