/*
 * Supplies localized message text for facility 82, mapping the message key "9601" to "Node
 * exists".
 */
package com.wm.lang.schema.sim.resources;

import com.wm.util.B2BListResourceBundle;

public class DExceptionBundle extends B2BListResourceBundle {

    public static final String NODE_EXISTS = String.valueOf(9601);

    public int getFacility() { 
	    return 82; 
    }

    public Object[][] getContents() {
	    return contents;
    }

    static final Object[][] contents = {
	    { NODE_EXISTS        , "Node exists" }
    };
}
