/*
 * Describes the NOTATION simple type. It names length, minLength, maxLength and whiteSpace as
 * valid facet keys and the range and digit facets as invalid, reports TYPE_NOTATION as its
 * primitive type, and compares values by plain string equality.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
 * to support simpleType "notation"
 *
 */


public class WmNotation extends Datatype {
    /**
     * Holds the same value that getPrimitiveType returns directly.
     */
    int pType = TYPE_NOTATION;

    /**
     * Static arrays, so every instance shares the same key lists.
     */
    private static int[] _nFacetKeys = {FACET_LENGTH, FACET_MIN_LENGTH, FACET_MAX_LENGTH, FACET_WHITE_SPACE};

    private static int[] _invalidFacetKeys = {FACET_MIN_INCLUSIVE, FACET_MIN_EXCLUSIVE, FACET_MAX_INCLUSIVE, FACET_MAX_EXCLUSIVE, FACET_TOTAL_DIGITS, FACET_FRACTION_DIGITS};


    // The NSRecord that consists of the metadata of this Datatype.
    private static NSRecord _nsRecord = null;


    public int[] getNumValidKeys() {
    	return _nFacetKeys;
    }

    public int[] getNumInValidKeys() {
    	return _invalidFacetKeys;
    }    

    /**
    * Get the meta data of this Datatype.
    *
    * @return an <code>NSRecord<code> contains the meta data
    */

    public NSRecord getFacetsMetadata() {
        // Built once and shared by all instances through the static field; adds pattern to the
        // enumeration, length, minLength and maxLength fields.
        if ( _nsRecord == null) {
            String[] tf =  { "true", "false" };
            _nsRecord = new NSRecord(null);
            NSField nsf = new NSField(null, "enumeration", 1, 1);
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

	/** equality */
    public boolean equals(String s1, String s2) {
        // A null on either side gives false, so two nulls are not equal.
        if ((s1 != null) && (s2 != null))
        	return s1.equals(s2);
        return false;
    }

    public int getPrimitiveType(){
        return TYPE_NOTATION;
    }

} /* End of class WmNotation */
