/*
 * Represents a trigger node on the client. Both factories build it from namespace data through the
 * NSTrigger constructor, and no context is stored.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientTrigger extends NSTrigger {

    public static NSTrigger create(Namespace ns, Values vals, ContextWrapper aContext) {
	return new ClientTrigger(ns, vals);
    } 

    public static NSTrigger create(Namespace ns, IData data) {
	return new ClientTrigger(ns, data);
    } 
	
    private ClientTrigger(Namespace ns, IData vals) {
	super(ns, vals);
    }

}
