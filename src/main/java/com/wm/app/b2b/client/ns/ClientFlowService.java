/*
 * Acts as a client-side flow service whose execution happens remotely through a ContextWrapper.
 * invoke sends the service's full namespace name and the pipeline to context.invoke and returns
 * the reply. The invokeMonitor variants instead hand the same context to a new FState, which steps
 * the flow on the server one call at a time. When the context throws NSRuntimeException, the
 * exception held in its se field is rethrown in its place. The invokeAsUser variants always throw.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowService;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientFlowService extends FlowService {

    /**
     * Set once by the constructors, then shared with every FState this service creates, so
     * invocations and monitored steps go through the same wrapper.
     */
    private ContextWrapper context;

    public static FlowService create(Namespace ns, Values vals,
							ContextWrapper aContext) {
	return new ClientFlowService(ns, vals, aContext);
    } 
	
    public static FlowService create(Namespace ns, NSPackage pkg, 
	                        NSName nm, ContextWrapper aContext) {
	return new ClientFlowService(ns, pkg, nm, aContext);
    } 
	
    ClientFlowService(Namespace ns, Values vals, ContextWrapper aContext) {
	super(ns, vals);
	setContext(aContext); }

    ClientFlowService(Namespace ns,  NSPackage pkg, NSName nm,
							ContextWrapper aContext) {
	// With no definition supplied, the superclass gets a FlowRoot built from an empty Values.
	super(ns, pkg, nm, new FlowRoot(new Values()));
            setContext(aContext);}

    private void setContext(ContextWrapper aContext) {
        this.context = aContext; 
    }
	
    public Values invoke(Values pipe) throws Exception {
        try {
	    	// The Values pipeline is sent as IData and the IData reply is wrapped back into
	    	// Values. The second argument to context.invoke is always null here.
	    	return Values.use(context.invoke(getNSName().getFullName(), null, pipe.getIData()));
        } catch (NSRuntimeException e) {
	    	throw e.se;
        }
    }

    public IData invoke(IData pipe) throws Exception {
        try {
	    	return context.invoke(getNSName().getFullName(), null, pipe);
        } catch (NSRuntimeException e) {
	    	throw e.se;
        }
    }
	
    public Values invokeAsUser(Values input, String user) throws Exception {
	    throw new Exception("invokeAsUser cannot be invoked");
    }
	
    public IData invokeAsUser(IData input, String user) throws Exception {
		throw new Exception("invokeAsUser cannot be invoked");
    }
	
    public FlowState invokeMonitor(Values pipe) {
	// This FState has no parent, so on first use it starts its own server flow with startFlow.
	return new FState(getNSName(), getFlowRoot(), getNamespace(), pipe,context);
    }

    public FlowState invokeMonitorInto(Values pipe, FlowState flowState) {
	// The given flowState becomes the parent. FState then starts this flow with startFlowInto,
	// passing the parent's object id.
	return new FState(getNSName(), getFlowRoot(), getNamespace(), pipe,
			flowState, context);
    }

    public FlowState invokeMonitor(IData pipe) {
	// The IData pipeline is wrapped as Values because the FState constructor takes Values.
	return new FState(getNSName(), getFlowRoot(), getNamespace(), 
            Values.use(pipe), context);
    }

    public FlowState invokeMonitorInto(IData pipe, FlowState flowState) {
	return new FState(getNSName(), getFlowRoot(), getNamespace(), 
            Values.use(pipe), flowState, context);
    }
}
