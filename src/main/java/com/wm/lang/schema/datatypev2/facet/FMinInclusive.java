/*
 * Holds a lower bound that a value must reach or exceed, plus a fixed flag. The bound is stored as
 * a canonical value of the schema's primitive type. It is set from its lexical form, and QName and
 * NOTATION forms are resolved against an element node. getValues and getAsData write the bound out
 * as a primitive type number and a lexical form, and setValues and setFromData read that pair back
 * to re-parse the bound. The FACET_MIN_I_CVALUE key is not used by any of these four methods.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

public class FMinInclusive extends Facet {

    CanonicalValue            _cValue  = null;
    boolean                   _isFixed = false;

    public final static String FACET_MIN_I_CVALUE = "FacetMinICValue";

    public FMinInclusive() {
    };

    /**
     * A parse failure is swallowed, so any earlier bound remains in effect.
     */
    public void setFacetValue(String facetRep, int pType) {
        try {
            _cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
        } catch (NSException ne) {

        }
    }

    /**
     * QName and NOTATION values need the element node to be resolved, so only those two types pass
     * it on; every other type takes the plain two-argument path.
     */
    public void setFacetValue(String facetRep, int pType, ElementNode eNode) {

        // types 17 and 18 need the element node to be resolved
        if (pType != TYPE_QNAME && pType != TYPE_NOTATION) {
            setFacetValue(facetRep, pType);
        } else {
            try {
                _cValue = CanonicalValue.createCanonicalValue(pType,
                        facetRep, eNode);
            } catch (NSException ne) {

            }
        }

    }

    public boolean validate(String lexicalRep, CanonicalValue cValue) {

        boolean valid = false;

        // Passes when the bound is less than or equal to the value: with a bound of 10, both 10
        // and 11 pass and 9 fails. With no bound set, every value fails.
        if (_cValue != null && _cValue.lessThanOrEqualTo(cValue))
            valid = true;

        return valid;

    }

    public CanonicalValue getValue() {
        return _cValue;
    }

    public void setFixed(boolean fix) {
        _isFixed = fix;
    }

    public boolean isFixed() {
        return _isFixed;
    }

    /**
     * The bound is re-parsed only when both the type and the lexical form are present; a missing
     * pair or a parse error leaves the current bound as it was. The fixed flag is always
     * overwritten.
     */
    public void setValues(Values value) {

        _isFixed = value.getBoolean("facetFixed");

        int pType = value.getInt("primitiveType");
        String lexRep = value.getString("lexRep");

        if (pType != -1 && lexRep != null) {
            try {
                _cValue = CanonicalValue.createCanonicalValue(pType,
                        lexRep);
            } catch (NSException ne) {

            }
        }

    }

    public Values getValues() {
        int pType = -1;
        String lexRep = null;

        // With no bound set, the written entries for type and lexical form are null rather than
        // absent.
        if (_cValue != null) {
            pType = _cValue.getType();
            lexRep = _cValue.toString();
        }

        Object o[][] = {
                {
                  "facetFixed",
                  ((_isFixed) ? "true"
                          : "false") },
                { "primitiveType",
                  (pType != -1 ? Integer.toString(pType) : null) },
                { "lexRep", lexRep } };

        return new Values(o);
    }

    public void setFromData(IData value) {
        IDataCursor ic = value.getCursor();

        if (ic.first("facetFixed")) {
            this._isFixed = IDataUtil.getBoolean(ic);
        } else
            this._isFixed = false;

        // A -1 default marks a missing type, so the guard below skips rebuilding the bound.
        int pType = IDataUtil.getInt(ic, "primitiveType", -1);
        String lexRep = (String) IDataUtil.get(ic,
                "lexRep");

        // The cursor is released only after both entries have been read.
        ic.destroy();

        if (pType != -1 && lexRep != null) {
            try {
                _cValue = CanonicalValue.createCanonicalValue(pType,
                        lexRep);
            } catch (NSException ne) {

            }
        }

    }

    public IData getAsData() {

        int pType = -1;
        String lexRep = null;

        if (_cValue != null) {
            pType = _cValue.getType();
            lexRep = _cValue.toString();
        }

        Object[][] o = {
                {
                  "facetFixed",
                  ((_isFixed) ? "true"
                          : "false") },
                { "primitiveType",
                  (pType != -1 ? Integer.toString(pType) : null) },
                { "lexRep", lexRep } };
        return IDataFactory.create(o);
    }

}
