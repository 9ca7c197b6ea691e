/*
 * Holds a maximum digit count, together with a fixed flag, and checks values against it. The count
 * is always parsed as a decimal. It is set from its lexical form, or restored from the nested
 * FACET_TOTAL_DIGITS_CVALUE entry of a Values map or an IData. getValues and getAsData write that
 * entry with the fixed flag as "true" or "false", and they need a count to have been set.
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

public class FTotalDigits extends Facet {
    VDecimal                  _cValue  = null;
    boolean                   _isFixed = false;

    public final static String FACET_TOTAL_DIGITS_CVALUE = "FacetTDCValue";

    public FTotalDigits() {
    };

    public void setFacetValue(String facetRep, int pType) {
        try {

            // the digit count is always parsed as a decimal
            _cValue = (VDecimal) CanonicalValue.createCanonicalValue(
                    TYPE_DECIMAL, facetRep);

        } catch (NSException ne) {

        }
    }

    /**
     * Unlike the length facets, this method does not check cValue for null, so callers must always
     * pass a canonical value.
     */
    public boolean validate(String lexicalRep, CanonicalValue cValue) {

        boolean valid = false;

        // With no bound set, every value fails.
        if (_cValue == null)
            return false;

        // With a bound of 5, a value whose totalDigits() is 5 passes and one whose totalDigits()
        // is 6 fails.
        if (cValue.totalDigits() <= _cValue.getIntValue())
            valid = true;

        return valid;
    }

    public void setFixed(boolean fix) {
        _isFixed = fix;
    }

    public CanonicalValue getValue() {
        return _cValue;
    }

    public boolean isFixed() {
        return _isFixed;
    }

    /**
     * If the nested count is missing, the previous bound is kept.
     */
    public void setValues(Values value) {
        _isFixed = value.getBoolean("facetFixed");

        Values temp = (Values) value.get(FACET_TOTAL_DIGITS_CVALUE);
        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setValues(temp);
            _cValue = vd;
        }
    }

    public Values getValues() {

        Object o[][] = {
                { FACET_TOTAL_DIGITS_CVALUE, _cValue.getValues() },
                {
                          "facetFixed",
                          (_isFixed ? "true"
                                  : "false") } };

        return new Values(o);

    }

    public void setFromData(IData value) {
        IDataCursor ic = value.getCursor();

        if (ic.first("facetFixed"))
            this._isFixed = IDataUtil.getBoolean(ic);
        else
            this._isFixed = false;

        // The nested count is read before the cursor is destroyed.
        IData temp = (IData) IDataUtil.get(ic, FACET_TOTAL_DIGITS_CVALUE);
        ic.destroy();

        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setFromData(temp);
            _cValue = vd;
        }
    }

    public IData getAsData() {

        Object o[][] = {
                { FACET_TOTAL_DIGITS_CVALUE, _cValue.getAsData() },
                {
                          "facetFixed",
                          (_isFixed ? "true"
                                  : "false") } };
        return IDataFactory.create(o);
    }

}
