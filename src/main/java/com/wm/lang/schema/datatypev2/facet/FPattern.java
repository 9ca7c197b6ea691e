/*
 * Checks a value's lexical form against a set of regular expressions that PlugableRegex compiles
 * in its PERL mode. The patterns arrive as an array through setFacetValue, or from the "pattern"
 * entry through setValues or setFromData. Each of these paths stores the raw strings and the
 * compiled form together. The facet never reports itself as fixed.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

public class FPattern extends Facet {
    PlugableRegex _pattern     = null;
    String[]      _strPatterns = null;

    public FPattern() {
        super();
    };

    /**
     * The single-string overload sets nothing; patterns take effect only through the array
     * overload.
     */
    public void setFacetValue(String strPattern, int pType) {

    }

    public void setFacetValue(String[] strPatterns, int pType) {
        _pattern = PlugableRegex.create(PlugableRegex.PERL, strPatterns);
        _strPatterns = strPatterns;
    }

    /**
     * Matching uses the lexical form and ignores cValue. When no patterns have been compiled,
     * every value passes.
     */
    public boolean validate(String lexicalRep, CanonicalValue cValue) {

        if (_pattern != null)
            return _pattern.match(lexicalRep);
        return true;

    }

    public boolean isFixed() {
        return false;
    }

    public void setFixed(boolean fixed) {

    }

    public void setValues(Values value) {
        _strPatterns = value.getStringArray("pattern");
        _pattern = PlugableRegex.create(PlugableRegex.PERL, _strPatterns);
    }

    /**
     * The patterns written out come from the compiled regex rather than from _strPatterns; when
     * nothing has been compiled, the entry is null.
     */
    public Values getValues() {
        Object o[][] = { { "pattern",
                (_pattern != null ? _pattern.getStrPatterns() : null) } };

        return new Values(o);
    }

    public void setFromData(IData value) {
        IDataCursor ic = value.getCursor();
        _strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        ic.destroy();
        _pattern = PlugableRegex.create(PlugableRegex.PERL, _strPatterns);
    }

    public IData getAsData() {
        Object o[][] = { { "pattern",
                (_pattern != null ? _pattern.getStrPatterns() : null) } };
        return IDataFactory.create(o);
    }

    public String[] getStringPatterns() {
        return _strPatterns;
    }
}
