/*
 * Length facet that holds the required length as a decimal and accepts a value only when the
 * value's size equals it exactly. The length and a fixed flag are saved under FLenCValue and
 * facetFixed.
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

/**
 * Length Facet
 *
 */
public class FLength extends Facet {

	VDecimal _cValue = null;	
	boolean _isFixed = false;

	public static final String FACET_LENGTH_CVALUE = "FLenCValue";

	public void setFacetValue(String facetRep, int pType) {
		try {
			// The length is parsed as a decimal whatever primitive type is passed.
			_cValue = (VDecimal)CanonicalValue.createCanonicalValue(TYPE_DECIMAL, facetRep);
		} catch( NSException e) {
		}
	}


	public boolean validate(String lexicalRep, CanonicalValue cValue) {

		boolean valid = false;
		int length = -1;

		// A null value, an unset length or a size of -1 all give false; a length of 5 accepts only
		// a size of 5.
		if (cValue == null) {
			return false;
		} else {
			length = cValue.size();
		}

		if (_cValue != null) {
			if (length != -1) {
				if  ( _cValue.getIntValue() == length ) {
					valid = true;
				}
			}
		}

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

	public void setValues(Values value) {
		// The fixed flag is always overwritten, while the length changes only when its nested
		// entry exists.
		_isFixed = value.getBoolean("facetFixed");
		Values temp = (Values) value.get(FACET_LENGTH_CVALUE);
		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setValues(temp);
			_cValue = vd;
		}
	}

	public Values getValues() {

		// This needs a length already set; with none, the call on _cValue throws
		// NullPointerException.
		Object[][] o = {{FACET_LENGTH_CVALUE,_cValue.getValues()}, {"facetFixed",(_isFixed?"true":"false")}};

		return new Values(o);

	}

	public void setFromData(IData value) {
		IDataCursor ic = value.getCursor();
		if (ic.first("facetFixed")) {
			_isFixed = IDataUtil.getBoolean(ic);
		} else {
			_isFixed = false;
		}

		IData temp = (IData) IDataUtil.get(ic, FACET_LENGTH_CVALUE);
		// The cursor is released once both entries are read; only the retrieved nested record is
		// used afterwards.
		ic.destroy();

		if (temp != null) {
			VDecimal vd = new VDecimal();
			vd.setFromData(temp);
			_cValue = vd;
		}


	}

	public IData getAsData() {
		Object[][] o = {{FACET_LENGTH_CVALUE,_cValue.getAsData()}, {"facetFixed",(_isFixed?"true":"false")}};

		return IDataFactory.create(o);
	}


}
