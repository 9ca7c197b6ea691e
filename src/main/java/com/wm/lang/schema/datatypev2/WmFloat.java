/*
 * Describes the float primitive type: bound and whitespace facets are allowed, length and digit
 * facets are refused, the shared metadata record lists enumeration, the four bounds and pattern,
 * and equals compares values after parsing them to single precision.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

public class WmFloat extends Datatype {
    
    int pType = TYPE_FLOAT;

    /**
     * getNumValidKeys hands back this static array itself.
     */
    private static int[] _nFacetKeys =
        {
            FACET_MIN_INCLUSIVE,
            FACET_MIN_EXCLUSIVE,
            FACET_MAX_INCLUSIVE,
            FACET_MAX_EXCLUSIVE,
            FACET_WHITE_SPACE };

    private static int[] _invalidFacetKeys =
        {
            FACET_LENGTH,
            FACET_MIN_LENGTH,
            FACET_MAX_LENGTH,
            FACET_TOTAL_DIGITS,
            FACET_FRACTION_DIGITS};

    private static NSRecord _nsRecord = null;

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
        // Created on the first call; every instance then receives this same record.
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

            nsf = new NSField(null, "minInclusive", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "minExclusive", 1, 0);
            _nsRecord.addField(nsf);
                   
            nsf = new NSField(null, "maxInclusive", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "maxExclusive", 1, 0);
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
        // A null argument on either side yields false.
        if (v1 != null
            && v2 != null) 
        {        
            // Parsing rounds to the nearest float, so "0.1" and "0.10000000001" become the same
            // value and compare equal; text that is not a number throws NumberFormatException.
            Float d1 = Float.valueOf(v1);
            Float d2 = Float.valueOf(v2);
            // Float.equals compares bit patterns: "NaN" equals itself, while "0.0" and "-0.0"
            // differ.
            return d1.equals(d2);
        }
        else
            // error handling
            return false;
	}
    
    public int getPrimitiveType () {
        return TYPE_FLOAT;
    }
}
