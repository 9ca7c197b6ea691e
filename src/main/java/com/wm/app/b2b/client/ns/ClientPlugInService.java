/*
 * Acts as a client service that keeps the Values it was created from. getValues returns the result
 * of copying the superclass's current values into that held object with copyFrom. It falls back to
 * super.getValues() when the held Values is null.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

class ClientPlugInService extends ClientService { 

    private Values _dataVal;

    public static NSService create(Namespace ns, Values vals, 
										ContextWrapper aContext) {
    	return new ClientPlugInService(ns, vals, aContext);
    }
	
    ClientPlugInService(Namespace ns, Values vals, ContextWrapper aContextWrapper) {
    	super(ns, vals , aContextWrapper);
    	_dataVal = vals;
    } 

    public Values getValues() {
    	if(_dataVal!=null)
	    	return _dataVal.copyFrom(super.getValues());
    	return super.getValues();
    }
	
	public void setValues(Values val) {
		super.setValues(val);
	}
}
