/*
 * Tracks a flow that runs incrementally on the server, identified by an object id (oid). The first
 * connecting call obtains the oid from startFlow, or from startFlowInto with the parent FState's
 * oid. Each step sends the oid to a wm.server.flow service and throws a ServiceException when the
 * reply has $flowerror. It then copies any returned $pipeline into local state and resolves the
 * $current path against the local FlowRoot. Exceptions are recorded with setError and the method
 * returns null. invokeOutputMap, invokeCurrentOutputMap and the two pipeline setters do not
 * connect, so a connecting call must come first.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.flow.FlowElement;
import com.wm.lang.flow.FlowMapInvoke;
import com.wm.lang.flow.FlowRoot;
import com.wm.lang.flow.FlowState;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class FState extends FlowState {

    /**
     * Names of the server-side flow services that each step calls.
     */
    static final NSName svcStartFlow = NSName.create("wm.server.flow:startFlow");
    static final NSName svcStepFlow = NSName.create("wm.server.flow:stepFlow");
    static final NSName svcEndFlow = NSName.create("wm.server.flow:endFlow");
    static final NSName svcStartFlowInto = 
				NSName.create("wm.server.flow:startFlowInto");
    static final NSName svcStepInputMap = 
				NSName.create("wm.server.flow:stepInputMap");
    static final NSName svcStepOutputMap = 
				NSName.create("wm.server.flow:stepOutputMap");
    static final NSName svcSetPipeline = 
				NSName.create("wm.server.flow:setPipeline");
    static final NSName svcSingleStepMap = 
				NSName.create("wm.server.flow:singleStepMap");
    static final NSName svcSingleStepInput = 
				NSName.create("wm.server.flow:singleStepInput");
    static final NSName svcSingleStepOutput = 
				NSName.create("wm.server.flow:singleStepOutput");
    static final NSName svcGetMapErrors =
				NSName.create("wm.server.flow:getMapErrors");
    static final NSName svcUpdatePipeline =
				NSName.create("wm.server.flow:updatePipeline");

    NSName svc;
    /**
     * Stays null until connectToServer gets an id from the server. isConnected and every step
     * depend on it.
     */
    String oid;
    FlowRoot root;
    ContextWrapper context;

    FState(NSName svc, FlowRoot root, Namespace ns, 
					Values pipe, ContextWrapper context) {
	this(svc, root, ns, pipe, null, context);
    }

    FState(NSName svc, FlowRoot root, Namespace ns, 
			Values pipe, FlowState parentFlowState, ContextWrapper context) {
		super(root, ns, pipe);
		setIncremental(true);
		this.svc = svc;
		this.root = root;
		setParent(parentFlowState);
		this.context = context;
    }

        private final Values invoke1(NSName svc, String name, Object val) {
              	// Sends a single name/value pair, here always $oid, through the ContextWrapper
              	// overload that takes an NSName.
              	return context.invoke(svc, name, val);
        }
    public boolean isConnected() {
	return oid != null;
    }

    public FlowElement invoke() {
	return invokeNext();
    }

    private FlowElement invokeNext() {
    
	try {
	    // Connects lazily and retries once the oid is set. If the server returns no oid, the
	    // method returns null instead of recursing again.
	    if (oid == null) { 
		connectToServer();
		if (oid!= null)
		    return invokeNext();	    
		return null;
	    }
		Values out = null;

       		out = invoke1(svcStepFlow, "$oid", oid);
	    
		Values error = out.getValues("$flowerror");
	    if (error != null)
		throwIfError(error);
	    String node = out.getString("$current");
	    Values pipeline = out.getValues("$pipeline");
	    setPipeline(pipeline.getIData());
	    // The server reports the current position as a path string, which the local root maps to
	    // its FlowElement.
	    return root.getNode(node);
	} catch (Exception e) {
	    // Failures are stored with setError instead of being thrown, so callers see only the null
	    // result.
	    setError(e); 
	}
	return null;
    }

    private void connectToServer() throws ServiceException {

	FlowState parentFlow = getParent();
	if (parentFlow == null) {
	    // Sends the service name and the current local pipeline. The reply's $oid becomes this
	    // state's id.
	    Object o[][] = {{"$service", svc}, {"$pipeline", getPipeline()}};
	    oid = Values.use(
				context.invoke(svcStartFlow.getFullName(), null, new Values(o))).getString("$oid");
	} else {
	    // The parent must be an FState; its oid is sent so that the server starts this flow inside
	    // the parent's flow.
	    Object o[][] = {{"$service", svc}, {"$pipeline", getPipeline()}, {"$oid", ((FState)parentFlow).getOID()}};
	    oid = Values.use(
	        context.invoke(svcStartFlowInto.getFullName(), null, new Values(o))).getString("$oid");
	}
    }

    public void invokeInputMap() {
        try {
			Values out = null;
	    	if (oid == null) { 
	        	connectToServer();
	        	if (oid!= null) {
	            	invokeInputMap();
	            	return;
	        	}
	        }
       
			out = invoke1(svcStepInputMap, "$oid", oid);
			
	    	Values error = out.getValues("$flowerror");
	    	if (error != null)
				throwIfError(error);
	    	setPipeline(out.getValues("$pipeline").getIData());
		} catch (Exception e) {
	    	setError(e);
		}
    }
    
    public FlowElement invokeOutputMap() {
    	try {
			Values out = null;
			// Does not connect, so the oid must already be set by an earlier step.
			out = invoke1(svcStepOutputMap, "$oid", oid);
	    	Values error = out.getValues("$flowerror");
	    	if (error != null)
				throwIfError(error);
	    	String node = out.getString("$current");
	    	setPipeline(out.getValues("$pipeline").getIData());
	    	return root.getNode(node);
		} catch (Exception e) {
	    	setError(e); 
		}
		return null;
    }
    
  	public String[] getFlowMapErrors() {
    	try {
	    	if (oid == null) { 
				connectToServer();
				if (oid!= null)
		    		return getFlowMapErrors();
	    		// If connecting yields no oid, the result is an empty array rather than null.
	    		return new String[0];
			}
			Values out = null;
			out = invoke1(svcGetMapErrors, "$oid", oid);
	    	// The server's $maperrors value is cast to String[].
	    	return (String[])out.get("$maperrors");
		} 
		catch (Exception e) {
	    	setError(e); 
		}
		return null;
    }
    
    public FlowElement invokeNextMap() {
    	try {
	    	if (oid == null) { 
				connectToServer();
				if (oid!= null)
		    		return invokeNextMap();
	   			return null;
	    	}
		    
	    	Values out = null;
	    	out = invoke1(svcSingleStepMap, "$oid", oid);
	    	Values error = out.getValues("$flowerror");
	    	if (error != null)
				throwIfError(error);
	    	Object currentPath = out.get("$current");
	    	Values pipeline = out.getValues("$pipeline");
			setPipeline(pipeline.getIData());
	    	// Boolean.valueOf returns true only for the string "true", ignoring case, so a missing
	    	// or null $isLastNode means false.
	    	setLastMapStep(Boolean.valueOf(out.getString("$isLastNode")));
	    	FlowElement fe = null;
	    	// the current position is either a node path or a pair of invoke node and output node
	    	if (currentPath instanceof String) {
				fe = root.getNode((String)currentPath);
	    	} else {
				// For example, {"a", "b"} resolves node "a", which must be a FlowMapInvoke, and
				// then its output node "b". A one-element array gives node "a" itself.
				String[] node = (String[])currentPath;
				fe = root.getNode(node[0]);
				if (node.length > 1)
		    		fe = ((FlowMapInvoke)fe).getOutputNode(node[1]);
	    	}
	    	return fe;
		} catch (Exception e) {
	    	setError(e); 
		}
		return null;
    }
    
    public IData invokeCurrentInputMap() {
        try {
	    	Values out = null;
	    	if (oid == null) { 
				connectToServer();
				if (oid!= null)
		    		return invokeCurrentInputMap();
	    	}
			out = invoke1(svcSingleStepInput, "$oid", oid);
	    	Values error = out.getValues("$flowerror");
	    	if (error != null)
				throwIfError(error);
	    	// Returns the single step's $pipelet, cast to Values, rather than the full pipeline.
	    	// The local pipeline is not changed.
	    	Values pipelet = (Values)out.get("$pipelet");
	    	return pipelet.getIData();
		} catch (Exception e) {
	    	setError(e);
        }
        return null;
    }
    
    public FlowElement invokeCurrentOutputMap() {
    	try {
			Values out = null;
			// Uses the current oid without connecting, and resolves $current the same way as
			// invokeNextMap.
			out = invoke1(svcSingleStepOutput, "$oid", oid);
	    	Values error = out.getValues("$flowerror");
	    	if (error != null)
				throwIfError(error);
	    	Object currentPath = out.get("$current");
	    	FlowElement fe = null;
	    	if (currentPath instanceof String) {
				fe = root.getNode((String)currentPath);
	    	} else {
				String[] node = (String[])currentPath;
				fe = root.getNode(node[0]);
				if (node.length > 1)
		    		fe = ((FlowMapInvoke)fe).getOutputNode(node[1]);
	    	}
	    	return fe;
		} catch (Exception e) {
	    	setError(e);
		}
		return null;
    }

    public void setServerPipeline(IData in) {
		try {     
			Values parms = new Values();
	    	// Replaces the server-side pipeline for this oid. Failures are neither recorded with
	    	// setError nor thrown.
	    	parms.put("$pipeline", Values.use(in));
	    	parms.put("$oid",oid);
			Values.use(context.invoke(svcSetPipeline.getFullName(), null, parms.getIData()));
		 
		} catch (Exception e) {}
    }

    public void updateServerPipeline(String operation, String path, Object updateObj) {
		try {
	    	Values parms = new Values();
	    	// Sends the operation name, the pipeline path and the object, then replaces the local
	    	// pipeline with the server's returned one.
	    	parms.put("$pipelinePath",path);
	    	parms.put("$oid",oid);
	    	parms.put("$pipelineUpdateObject",updateObj);
	    	parms.put("$pipelineUpdate",operation);
	    	Values out = 
			Values.use(context.invoke(svcUpdatePipeline.getFullName(), null, parms.getIData()));
	    	Values pipeline = out.getValues("$pipeline");
			setPipeline(pipeline.getIData());

		} catch (Exception e) {}
    }

    public String getOID() {
    	return oid;
    }
    
    public void throwIfError(Values data) throws ServiceException {
		throwIfError(data.getIData());
	}

    /**
     * A null value or one without either key returns normally. When $errorInfo is present, the
     * whole data becomes the ServiceException. Otherwise, for $errorType, the method reads and
     * deletes five keys from the given data before throwing.
     */
    public void throwIfError(IData data) throws ServiceException {   
        if (data == null)
    		return;
        IDataCursor dc = data.getCursor();         
        if (dc.first("$errorInfo"))
     		throw new ServiceException(Values.use(data));  
		else if (dc.first("$errorType")) {        
	     	String errorType = (String)dc.getValue();     
	     	dc.delete();
	     	dc.first("$error");    
	     	String error = (String)dc.getValue();      
	     	dc.delete();      
	     	dc.first("$localizedError");        
	     	String locError = (String)dc.getValue();     
	     	dc.delete();      
	     	dc.first("$errorDump");  
	     	String dump = (String)dc.getValue();	
	     	dc.delete();
	     	dc.first("$redirected");  
	     	String redir = (String)dc.getValue();
	     	dc.delete();
	     	throw new ServiceException(error, locError, errorType, dump, redir);
	 	}
	 }
}
