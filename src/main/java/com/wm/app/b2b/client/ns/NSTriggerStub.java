/*
 * Builds a trigger stub that records whether the trigger is enabled; this is true only when both
 * deliverEnabled and executeEnabled are true in the listing values. A null service type is passed
 * to the base stub.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;

public class NSTriggerStub extends NSNodeStub {

	boolean isEnabled;
	
	public NSTriggerStub(NSPackage nsPackage, NSName name, NSType type,
			Values nodeValues) {
		
		super(nsPackage, name, type, null);
		
		boolean deliveryEnabled = nodeValues.getBoolean("deliverEnabled");
		boolean executeEnabled = nodeValues.getBoolean("executeEnabled");
		
		isEnabled = deliveryEnabled && executeEnabled;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
}
