/*
 * Holds one enumeration value as a canonical value (a single typed value or a VList) and tests
 * candidates against it by equality. The value is set from a lexical form and type, or restored
 * from a Values map or an IData record. getValues and getAsData write the same five keys that
 * setValues and setFromData read back. Parse failures are caught and not reported.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VList;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;
import com.wm.util.Values;

/**
 * Enumeration facet: a value is valid when it equals the stored canonical value.
 */
public class FEnumeration extends Facet {

	/**
	 * This stays null until a value parses; validate and both writers check it before use.
	 */
	CanonicalValue _cValue = null;
	/**
	 * When true, getValues and getAsData cast the value to VList to read its item type.
	 */
	boolean _isList = false;

	public void setFacetValue(String facetRep, int pType) {
		try {
			_cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
		} catch( NSException e) {
		}
	}

	public void setFacetValue(String facetRep, int pType, 
							  ElementNode eNode, QName qname) {
		// QName and NOTATION values are parsed with the element node and QName; every other type
		// falls back to the two-argument overload.
		if (pType == TYPE_QNAME 
			|| pType == TYPE_NOTATION) {
			try {
				_cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode, qname);
			} catch( NSException e) {
			}
		} else {
			setFacetValue(facetRep, pType);
		}
	}


	public void setFacetValue(String facetRep, int pType,
							  ElementNode eNode, QName qName, boolean isList) {

		// This overload only handles lists; a null representation or isList false leaves the facet
		// unchanged.
		if (facetRep != null) {
			if (isList) {
				try {
					_cValue = new VList();
					_cValue.setCanonicalValue(facetRep, pType, eNode, qName);
					_isList = true;
				} catch( NSException e) {
				}
			}
		}
	}

	public boolean validate(String lexicalRep, CanonicalValue cValue) {
		boolean valid = false;

		// Invalid if no enumeration value was ever set.
		if (_cValue != null && _cValue.equals(cValue)) {
			valid = true;
		}

		return valid;
	}
	//Not applicable
	public void setFixed(boolean fix) {
	}
	//Not applicable
	public boolean isFixed() {
		return false;
	}

	public CanonicalValue getValue() {
		return _cValue;
	}

	/**
	 * This key holds the list flag in both the Values and IData forms.
	 */
	public static String IS_lIST_TYPE = "isList";

	public void setValues(Values value) {
		_isList = value.getBoolean(IS_lIST_TYPE);
		int pType = value.getInt("primitiveType");
		int itemType = value.getInt("lItemType");
		String lexRep = value.getString("lexRep");
		QName qn = null;
		Values temp = (Values) value.get("enumQName");
		if (temp != null) {
			qn = QName.create(temp);
		}

		// For lists the lexical form is parsed with the item type, and the primitive type only
		// decides whether anything is rebuilt.
		if (pType != -1 && lexRep != null) {
			try {
				if (!_isList) {
					if (qn != null) {
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep, null, qn);
					} else {
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
					}
				} else {
					_cValue = new VList();
					if (qn != null) {
						_cValue.setCanonicalValue(lexRep, itemType, null, qn);
					} else {
						_cValue.setCanonicalValue(lexRep, itemType);
					}
				
				}
			} catch (NSException e) {
			}
		}

	}
	public Values getValues() {
		int pType = -1;
		int itemType = -1;
		String lexRep = null;
		QName qn = null;

		if (_cValue != null) {
			pType = _cValue.getType();
			if (_isList) {
				// The item type is read only for lists; a single value leaves lItemType at -1,
				// which is written as null.
				itemType = ((VList) _cValue).getItemType();
			}
			lexRep = _cValue.toString();
			qn = _cValue.getQName();
		}

		// With no value set, both type entries, lexRep and enumQName are written as null, while
		// the list flag is always written as "true" or "false".
		Object[][] o = {{"primitiveType",(pType != -1?Integer.toString(pType):null)}, 
						{"lexRep", lexRep},
						{IS_lIST_TYPE, (_isList?"true":"false")}, 
						{"enumQName",(qn != null?qn.getValues():null)},
						{"lItemType",(itemType != -1?Integer.toString(itemType):null)}
		};

		return new Values(o);

	}

	public void setFromData(IData value) {
		IDataCursor ic = value.getCursor();

		// A missing list key resets the flag to false instead of keeping the previous setting.
		if (ic.first(IS_lIST_TYPE)) {
			_isList = IDataUtil.getBoolean(ic);
		} else {
			_isList = false;
		}
		// A missing type key yields -1, which skips rebuilding the value below.
		int pType = IDataUtil.getInt(ic, "primitiveType", -1);
		int itemType = IDataUtil.getInt(ic, "lItemType", -1);
		String lexRep = (String) IDataUtil.get(ic, "lexRep");
		QName qn = null;
		IData temp = (IData) IDataUtil.get(ic, "enumQName");
		if (temp != null) {
			qn = QName.create(temp);
		}

		if (pType != -1 && lexRep != null) {
			try {
				if (!_isList) {
					if (qn != null) {
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep, null, qn);
					} else {
						_cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
					}
				} else {
					_cValue = new VList();
					if (qn != null) {
						_cValue.setCanonicalValue(lexRep, itemType, null, qn);
					} else {
						_cValue.setCanonicalValue(lexRep, itemType);
					}
				
				}
			} catch (NSException e) {
			}
		}
		
		// The cursor is released only after every entry has been read and the value rebuilt.
		ic.destroy();
		
	}

	public IData getAsData() {
		int pType = -1;
		int itemType = -1;
		String lexRep = null;
		QName qn = null;

		if (_cValue != null) {
			pType = _cValue.getType();
			if (_isList) {
				itemType = ((VList) _cValue).getItemType();
			}
			lexRep = _cValue.toString();
			qn = _cValue.getQName();
		}

		Object[][] o = {{"primitiveType",(pType != -1?Integer.toString(pType):null)}, 
						{"lexRep", lexRep},
						{IS_lIST_TYPE, (_isList?"true":"false")}, 
						{"enumQName",(qn != null?qn.getAsData():null)},
						{"lItemType",(itemType != -1?Integer.toString(itemType):null)}
		};
		
		return IDataFactory.create(o);
	
	}



}
