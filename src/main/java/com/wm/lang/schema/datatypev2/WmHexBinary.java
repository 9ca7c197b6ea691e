package com.wm.lang.schema.datatypev2;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

/**
 * hexBinary datatype; only length, enumeration and pattern facets apply.
 */
public class WmHexBinary extends Datatype {

    int pType = TYPE_HEXBINARY;

    private static int[] _nFacetKeys =
    {
        FACET_LENGTH,
        FACET_MIN_LENGTH,
        FACET_MAX_LENGTH,
        FACET_WHITE_SPACE };

    private static int[] _invalidFacetKeys =
    {
        FACET_MIN_INCLUSIVE,
        FACET_MIN_EXCLUSIVE,
        FACET_MAX_INCLUSIVE,
        FACET_MAX_EXCLUSIVE,
        FACET_TOTAL_DIGITS,
        FACET_FRACTION_DIGITS };

    private static NSRecord _nsRecord = null;

    /** generate a list of supported facets of the type. */
    public NSRecord getFacetsMetadata()
    {
        // Built once, lazily, and shared through a static field.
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
     * Returns integer keys that <b>can not</b> be constrained by this type.
     */
    public int[] getNumInValidKeys() {
        return _invalidFacetKeys;
    }

    /**
     * Returns integer keys that <b>can</b> be constrained by this type.
     */
    public int[] getNumValidKeys() {
        return _nFacetKeys;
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
            // Case-sensitive string comparison, so "0A" and "0a" are not equal here.
            return v1.equals(v2);
        }
        else
            // error handling
            return false;
	}

    public int getPrimitiveType () {
        return TYPE_HEXBINARY;
    }
}
