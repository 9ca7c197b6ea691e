/*
 * Stores the whiteSpace facet's setting, parsed as a decimal, together with a fixed flag. The
 * setting is moved between its lexical form, a Values map and an IData under FACET_WS_CVALUE.
 * validate is not overridden here, so the base Facet version applies, and it returns false for
 * every value. getValues and getAsData need a setting to have been stored first.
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

public class FWhiteSpace extends Facet {
    VDecimal                  _cValue  = null;
    boolean                   _isFixed = false;

    public final static String FACET_WS_CVALUE = "FacetWSCValue";

    public FWhiteSpace() {
    };

    /**
     * pType is ignored and the text is always parsed as a decimal; a parse failure leaves the
     * stored value as it was.
     */
    public void setFacetValue(String facetRep, int pType) {
        try {
            _cValue = (VDecimal) CanonicalValue.createCanonicalValue(
                    TYPE_DECIMAL, facetRep);
        } catch (NSException ne) {

        }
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
     * Without the nested entry, the earlier value is kept.
     */
    public void setValues(Values value) {
        _isFixed = value.getBoolean("facetFixed");

        Values temp = (Values) value.get(FACET_WS_CVALUE);
        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setValues(temp);
            _cValue = vd;
        }
    }

    public Values getValues() {

        // _cValue is dereferenced here and in getAsData, so a value must already be stored.
        Object o[][] = { { FACET_WS_CVALUE, _cValue.getValues() },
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

        // The nested entry is handled while the cursor is still open; the cursor is destroyed
        // afterwards.
        IData temp = (IData) IDataUtil.get(ic, FACET_WS_CVALUE);
        if (temp != null) {
            VDecimal vd = new VDecimal();
            vd.setFromData(temp);
            _cValue = vd;
        }
        ic.destroy();

    }

    public IData getAsData() {

        Object o[][] = { { FACET_WS_CVALUE, _cValue.getAsData() },
                {
                          "facetFixed",
                          (_isFixed ? "true"
                                  : "false") } };

        return IDataFactory.create(o);

    }
}
