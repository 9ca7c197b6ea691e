/*
 * Defers building a flow service's FlowRoot. create takes the "flow" entry out of the given Values
 * before the superclass sees them and keeps it aside. The first getFlowRoot call parses it with
 * FlowRoot.createRoot and then drops it, so the root is built once.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class LazyClientFlowService extends ClientFlowService {

    private Values flowRootValues;

    public static FlowService create(Namespace ns, Values vals, ContextWrapper aContext) {
		Values allValues = vals;
	    	Values keyFlowRootValues = allValues.getValues("flow");
	    	// This removes "flow" from the caller's own Values object, because allValues refers to
	    	// the same object as vals.
	    	allValues.remove("flow");
	    	return new LazyClientFlowService(ns, allValues, keyFlowRootValues, aContext);	
    } 

    LazyClientFlowService(Namespace ns, Values aNSValues, Values aFRValues, ContextWrapper aContext) {
	super(ns, aNSValues, aContext);
	flowRootValues = aFRValues;
    }

    public FlowRoot getFlowRoot() {
        FlowRoot existingFlowRoot = super.getFlowRoot();
        if (existingFlowRoot != null) {
            return existingFlowRoot;
        }
        // build the flow root on first use from the values held back at creation
        if (flowRootValues != null) {
            setFlowRoot(FlowRoot.createRoot(flowRootValues));
            // Cleared after the root is set, so later calls return the existing root.
            flowRootValues = null;
        }
        return super.getFlowRoot();
	}
}
