/*
 * Fraction-digits facet that holds its limit as a decimal and accepts a value whose count of
 * fraction digits does not exceed it. It saves and restores the limit as a nested value under
 * FacetFDCValue, alongside a facetFixed flag.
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

public class FFractionDigits extends Facet {
	
	VDecimal _cValue = null;	
	boolean _isFixed = false;

	public static final String FACET_FRACTION_DIGITS_CVALUE = "FacetFDCValue";
	
	public void setFacetValue(String facetRep, int pType) {
		try {
			// The primitive type is ignored, and the limit is always parsed as a decimal.
			_cValue = (VDecimal)CanonicalValue.createCanonicalValue(TYPE_DECIMAL, facetRep);
		} catch( NSException e) {
		}
	}

	public boolean validate(String lexicalRep, CanonicalValue cValue) {
		boolean valid = false;

		if (_cValue == null) {
			return false;
		}
		// With a limit of 2, a value reporting 2 fraction digits passes and one reporting 3 fails.
		if (cValue.fractionDigits() <=  _cValue.getIntValue()) {
			valid = true;
		}
		return valid;
	}

	public void setFixed(boolean fix) {
		_isFixed = fix;
	}

	public boolean isFixed() {
		return _isFixed;
	}

	public CanonicalValue getValue() {
		return _cValue;
	}

	public void setValues(Values value) {
		// The fixed flag is always overwritten, but the limit is replaced only when the nested
		// entry is present.
		_isFixed = value.getBoolean("facetFixed");
		Values temp = (Values) value.get(FACET_FRACTION_DIGITS_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
	}

	public Values getValues() {

		// This needs a limit already set; with none, the call on _cValue throws
		// NullPointerException.
		Object[][] o = {{FACET_FRACTION_DIGITS_CVALUE,_cValue.getValues()}, {"facetFixed",(_isFixed?"true":"false")}};

		return new Values(o);

	}

	public void setFromData(IData value) {
		IDataCursor ic = value.getCursor();
		// A missing facetFixed key resets the flag to false.
		if (ic.first("facetFixed")) {
			_isFixed = IDataUtil.getBoolean(ic);
		} else {
			_isFixed = false;
		}

		IData temp = (IData) IDataUtil.get(ic, FACET_FRACTION_DIGITS_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}

		ic.destroy();
	}

	public IData getAsData() {
		Object[][] o = {{FACET_FRACTION_DIGITS_CVALUE,_cValue.getAsData()}, {"facetFixed",(_isFixed?"true":"false")}};

		return IDataFactory.create(o);
	}


	

}
