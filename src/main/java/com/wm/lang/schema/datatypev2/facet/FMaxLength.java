/*
 * Holds an upper bound on a value's size, together with a fixed flag, and checks values against
 * that bound. The bound is always stored as a decimal. It can be set from its lexical form by
 * setFacetValue, from a Values map by setValues, or from an IData by setFromData. getValues and
 * getAsData write it back under FACET_MAX_LENGTH_CVALUE, with the fixed flag as the string "true"
 * or "false". validate rejects every value until a bound has been set.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

public class FMaxLength extends Facet {
    VDecimal                  _cValue  = null;
    boolean                   _isFixed = false;

    public final static String FACET_MAX_LENGTH_CVALUE = "FMaxLenCValue";

    public FMaxLength() {
    };

    /**
     * pType is ignored because a length bound is never of the value's own type; if parsing fails
     * the exception is swallowed and any earlier bound stays in place.
     */
    public void setFacetValue(String facetRep, int pType) {
        try {
            // the length is always parsed as a decimal
            _cValue = (VDecimal) CanonicalValue.createCanonicalValue(
                    TYPE_DECIMAL, facetRep);

        } catch (NSException ne) {

        }
    }

    public boolean validate(String lexicalRep, CanonicalValue cValue) {

        boolean valid = false;
        int length = -1;

        if (cValue == null)
            return false;

        length = cValue.size();

        // Passes when the size is at most the bound: with a bound of 5, a value of size 5 passes
        // and one of size 6 fails. A size of -1 is treated as unknown and fails.
        if (_cValue != null && length != -1 && _cValue.getIntValue() >= length)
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
     * When the map holds no nested bound, the earlier _cValue is kept rather than cleared.
     */
    public void setValues(Values value) {
        _isFixed = value.getBoolean("facetFixed");

        Values temp = (Values) value.get(FACET_MAX_LENGTH_CVALUE);
        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setValues(temp);
            _cValue = vd;
        }
    }

    public Values getValues() {

        // Requires a bound to have been set, since _cValue is dereferenced here; the same holds
        // for getAsData.
        Object o[][] = {
                { FACET_MAX_LENGTH_CVALUE, _cValue.getValues() },
                {
                          "facetFixed",
                          (_isFixed ? "true"
                                  : "false") } };

        return new Values(o);
    }

    public void setFromData(IData value) {
        IDataCursor ic = value.getCursor();
        if (ic.first("facetFixed")) {
            this._isFixed = IDataUtil.getBoolean(ic);
        } else {
            this._isFixed = false;
        }

        // The nested bound is read before the cursor is destroyed, so the cursor is still usable
        // here.
        IData temp = (IData) IDataUtil.get(ic, FACET_MAX_LENGTH_CVALUE);
        ic.destroy();

        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setFromData(temp);
            _cValue = vd;
        }

    }

    public IData getAsData() {
        Object[][] o = {
                { FACET_MAX_LENGTH_CVALUE, _cValue.getAsData() },
                {
                          "facetFixed",
                          (_isFixed ? "true"
                                  : "false") } };
        return IDataFactory.create(o);
    }

}
