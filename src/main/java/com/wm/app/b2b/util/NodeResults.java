/*
 * Holds query results decoded from Values: results, identities, field descriptions and namespace
 * declarations. Instances are made only through create, which returns null for null input, and
 * getValues writes back the same four keys that setValues reads.
 */
package com.wm.app.b2b.util;

import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

/**
 *Class to help marshall query results into a NodeResults object. 
 */
public class NodeResults implements ValuesCodable {

    Object results;
    Object identities;
    Values[] fields;
    Values nsDecls;

    public Object getResults() {
        return results;
    }

    public Values[] getFields() {
        return fields;
    }

    public Values getnsDecls() {
       return nsDecls;
    }

	public Object getIdentities() {
		return identities;
	}

    /******************************************
     * ValuesCodable implementation
     ******************************************/
    private NodeResults(Values vals) {
        setValues(vals);
    }

    public static NodeResults create(Values vals) {
        if (vals == null) {
            return null;
        }
        return new NodeResults(vals);
    }
    

    public Values getValues() {
		Object[][] o = {
					{"results", results}, 
					{"identities", identities}, 
					{"fields", fields}, 
					{ "nsDecls", nsDecls}
        };
		return new Values(o);
	}

    public void setValues(Values vals) {
        if (vals == null) {
            return;
        }
		 // nsDecls is read with getValues as a nested Values, while the other keys are read as
		 // plain objects.
		 nsDecls = vals.getValues("nsDecls");
		 results = vals.get("results");
		 identities = vals.get("identities");
		 // fields must be stored as a Values array, since the value is cast directly.
		 fields = (Values[])vals.get("fields");
    }
}
