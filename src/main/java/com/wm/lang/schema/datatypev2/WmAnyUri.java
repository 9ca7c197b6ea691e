/*
 * Describes the anyURI primitive type for schema validation: which facets may and may not
 * constrain it, a shared metadata record of its facets, and string equality of two values.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

public class WmAnyUri extends Datatype {
    
    int pType = TYPE_ANYURI;

    /**
     * Length and whitespace facets apply to this type; getNumValidKeys returns this static array
     * itself, shared by all instances.
     */
    private static int[] _nFacetKeys =
        {
            FACET_LENGTH,
            FACET_MIN_LENGTH,
            FACET_MAX_LENGTH,
            FACET_WHITE_SPACE };

    /**
     * Numeric range and digit facets are rejected for this type.
     */
    private static int[] _invalidFacetKeys =
        {
            FACET_MIN_INCLUSIVE,
            FACET_MIN_EXCLUSIVE,
            FACET_MAX_INCLUSIVE,
            FACET_MAX_EXCLUSIVE,
            FACET_TOTAL_DIGITS,
            FACET_FRACTION_DIGITS };

    private static NSRecord _nsRecord = null;

    public WmAnyUri () {
    }

    /**
     * Returns integer keys that can be constrained by this type.
     */
    public int[] getNumValidKeys()
    {
        return _nFacetKeys;
    }

    /**
     * Returns integer keys that can <b>not</b> be constrained by this type.
     */ 
    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    /** generate a list of supported facets of the type. */
    public NSRecord getFacetsMetadata () 
    {
        // The record is built on the first call and then reused by every instance, listing
        // enumeration, length, minLength, maxLength and pattern.
        if (_nsRecord == null) {
            String[] tf =
            { 
                "true",
                "false"
            };
                        
            _nsRecord = new NSRecord(null);
            NSField nsf;
            
            nsf = new NSField(null, "enumeration", 1, 1);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "length", 1, 0);
            _nsRecord.addField(nsf);
            
            nsf = new NSField(null, "minLength", 1, 0);
            _nsRecord.addField(nsf);
            
            nsf = new NSField(null, "maxLength", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "pattern", 1, 1);
            _nsRecord.addField(nsf);            
        }
        return _nsRecord;
    }

    /** 
     * {@inheritDoc}
     *
     * @params v1, v2 string representation of datatype values
     */  
	public boolean equals(String v1, String v2)
    { 
        if (v1 != null
            && v2 != null) 
        {        
            return v1.equals(v2);
        }
        else
            // error handling
            return false;
	}
    
    public int getPrimitiveType () {
        return TYPE_ANYURI;
    }

}
