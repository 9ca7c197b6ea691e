/*
 * Describes the boolean primitive type: only the whitespace facet is allowed, its metadata record
 * offers just pattern, and equals compares two values by their truth value rather than their
 * spelling.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

public class WmBoolean extends Datatype
    implements Errors
{
    int pType = TYPE_BOOLEAN;

    /**
     * Instance arrays, unlike the static ones in the other types here, so each WmBoolean carries
     * its own copy; enumeration is among the refused facets.
     */
    int[] _invalidFacetKeys = {
        FACET_LENGTH,
        FACET_MIN_LENGTH,
        FACET_MAX_LENGTH,
        FACET_ENUMERATION,
        FACET_MIN_INCLUSIVE,
        FACET_MIN_EXCLUSIVE,
        FACET_MAX_INCLUSIVE,
        FACET_MAX_EXCLUSIVE,
        FACET_TOTAL_DIGITS,
        FACET_FRACTION_DIGITS};
        

    int[] _nFacetKeys = {
                      
                        FACET_WHITE_SPACE};



    private static NSRecord _nsRecord = null;

    public WmBoolean() {
        
    }

    public int[] getNumValidKeys() {
        return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }





    /** generate a list of supported facets of the type. */
    public NSRecord getFacetsMetadata() {
        // Created once on the first call and shared by all instances; its only field is pattern.
        if (_nsRecord == null) {
            _nsRecord = (new NSRecord(null));
            NSField nsf =
                new NSField(
                    null,
                    "pattern",
                    1,
                    1);
            _nsRecord.addField(nsf);            
        }
        return _nsRecord;

    }

    public boolean equals(String v1, String v2) { 
        // Both must be non-null and v1 must be one of the four recognised spellings; anything
        // else, such as "yes", returns false even when v2 is identical.
        if(v1 != null
            && v2 != null) 
        {
            // Spellings are matched case-insensitively, two per truth value, so "TRUE" equals "1"
            // and "0" equals "false".
            if (v1.equalsIgnoreCase("true")
            || v1.equalsIgnoreCase("1"))
            {
                if (v2.equalsIgnoreCase("true")
                || v2.equalsIgnoreCase("1")){
                    return true;                        
                }
                else  {
                    return false;
                }
            }
            else if (v1.equalsIgnoreCase("false")
            || v1.equalsIgnoreCase("0"))
            {
                if (v2.equalsIgnoreCase("false")
                    || v2.equalsIgnoreCase("0"))
                {
                    return true;                        
                }
                else  {
                    return false;
                }
            }
            else {
                // error
                return false;    
            }
        }
        else
            // error handling
            return false;
	}
    
    public int getPrimitiveType () {
        return TYPE_BOOLEAN;
    }
}
