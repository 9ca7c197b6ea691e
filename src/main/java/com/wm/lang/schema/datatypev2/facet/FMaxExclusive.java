/*
 * Upper-bound facet that accepts a value only when it is strictly below the stored bound. The
 * bound is parsed from a lexical form for the given primitive type. It is saved as facetFixed,
 * primitiveType and lexRep, and rebuilt from those keys by setValues and setFromData. Parse
 * failures are caught, so the previous bound stays in place.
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

public class FMaxExclusive extends Facet {

	CanonicalValue _cValue = null;
	boolean _isFixed = false;

	public void setFacetValue(String facetRep, int pType) {
		try {
			_cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
		} catch( NSException e) {
		}
	}

	public void setFacetValue(String facetRep, int pType, 
							  ElementNode eNode) {
		// QName and NOTATION bounds are parsed with the element node; every other type takes the
		// two-argument path.
		if (pType == TYPE_QNAME 
			|| pType == TYPE_NOTATION) {
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode);
			} catch( NSException e) {
			}
		} else {
			setFacetValue(facetRep, pType);
		}
	}



	public boolean validate(String lexicalRep, CanonicalValue cValue ) {
		boolean valid = false;

		// With a bound of 10, a value of 9 passes and 10 fails; with no bound every value fails.
		if (_cValue != null) {
			if (_cValue.greaterThan(cValue)) {
				valid = true;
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
		_isFixed = value.getBoolean("facetFixed");
		int pType = value.getInt("primitiveType");
		String lexRep = value.getString("lexRep");

		// The bound is rebuilt only when both the type and the lexical form are present; otherwise
		// any earlier bound stays.
		if (pType != -1 && lexRep != null) {
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
			} catch (NSException e) {
			}
		}

	}
	public Values getValues() {
		int pType = -1;
		String lexRep = null;

		if (_cValue != null) {
			pType = _cValue.getType();
			// The canonical value's string form is what gets saved, so a reload parses that form
			// rather than the text first given.
			lexRep = _cValue.toString();
		}


		// With no bound, primitiveType and lexRep are written as null, while facetFixed is still
		// written.
		Object[][] o = {{"facetFixed", (_isFixed?"true":"false")},{"primitiveType",(pType != -1?Integer.toString(pType):null)}, {"lexRep", lexRep}};

		return new Values(o);

	}

	public void setFromData(IData value) {
		IDataCursor ic = value.getCursor();
		if (ic.first("facetFixed")) {
			_isFixed = IDataUtil.getBoolean(ic);
		} else {
			_isFixed = false;
		}

		// A missing type key gives -1, so no bound is rebuilt.
		int pType = IDataUtil.getInt(ic, "primitiveType", -1);
		String lexRep = (String) IDataUtil.get(ic, "lexRep");

		if (pType != -1 && lexRep != null) {
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
			} catch (NSException e) {
			}
		}
		
		ic.destroy();

	}

	public IData getAsData() {
		int pType = -1;
		String lexRep = null;

		if (_cValue != null) {
			pType = _cValue.getType();
			lexRep = _cValue.toString();
		}


		Object[][] o = {{"facetFixed", (_isFixed?"true":"false")},{"primitiveType",(pType != -1?Integer.toString(pType):null)}, {"lexRep", lexRep}};

		return IDataFactory.create(o);
	}

}
