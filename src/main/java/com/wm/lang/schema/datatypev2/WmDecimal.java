/*
 * Describes the decimal primitive type: range, digit and whitespace facets are allowed, length
 * facets are not, a shared metadata record lists the enumeration, bound, digit and pattern facets,
 * and equals compares two values numerically.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

import java.math.BigDecimal;

public class WmDecimal extends Datatype {
    
    int pType = TYPE_DECIMAL;

    /**
     * getNumValidKeys returns this static array itself, so every instance sees the same one.
     */
    private static int[] _nFacetKeys =
        {
            FACET_MIN_INCLUSIVE,
            FACET_MIN_EXCLUSIVE,
            FACET_MAX_INCLUSIVE,
            FACET_MAX_EXCLUSIVE,
            FACET_TOTAL_DIGITS,
            FACET_FRACTION_DIGITS,
            FACET_WHITE_SPACE };

    private static int[] _invalidFacetKeys =
        {
            FACET_LENGTH,
            FACET_MIN_LENGTH,
            FACET_MAX_LENGTH};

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
        // Filled on the first call and then returned unchanged to every instance.
        if (_nsRecord == null) {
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

            nsf = new NSField(null, "totalDigits", 1, 0);
            _nsRecord.addField(nsf);

            nsf = new NSField(null, "fractionDigits", 1, 0);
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
        // Null on either side returns false before any parsing.
        if (v1 != null
            && v2 != null) 
        {        
            // A string that is not a valid decimal makes the BigDecimal constructor throw
            // NumberFormatException, which this method does not catch.
            BigDecimal b1 = new BigDecimal(v1);
            BigDecimal b2 = new BigDecimal(v2);
            
            // compareTo ignores scale, whereas BigDecimal.equals does not: "1.0" and "1.00" give 0
            // here and so count as equal, as do "0" and "-0.0".
            if (b1.compareTo(b2) == 0) {
                return true;
            }
            return false;
        }
        else
            // error handling
            return false;
	}
    
    public int getPrimitiveType () {
        return TYPE_DECIMAL;
    }
}
