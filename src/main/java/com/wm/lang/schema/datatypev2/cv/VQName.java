package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

/**
 * Canonical value representation for QName and Name type.
 */
public class VQName extends CanonicalValue {

	QName _value = null;

	/**
	 * A null lexRep or eNode leaves the value unchanged. Resolution failures of any kind surface
	 * as NSException.
	 */
	public void setCanonicalValue(String lexRep, ElementNode eNode)
			throws NSException {
		if (lexRep != null && eNode != null) {
			try {
				_value = com.wm.util.QName.computeQName(lexRep, eNode);
			} catch (WMDocumentException e) {
				throw new NSException(e.toString());
			} catch (RuntimeException e) {
				throw new NSException(e.toString());
			}
		}
	}

	public void setCanonicalValue(QName qname) {
		_value = qname;
	}

	/**
	 * This is a no-op, since a QName cannot be resolved without an element node.
	 */
	public void setCanonicalValue(String lexRep) throws NSException {
	}

	/**
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if both values have same QName value, otherwise false
	 */
	public boolean equals(CanonicalValue cValue) {

		if (_value != null) {
			if (cValue == null)
				return false;
			else if (cValue.getType() == TYPE_QNAME) {
				// The cast assumes that only VQName reports TYPE_QNAME.
				QName qn = ((VQName) cValue).getQName();
				return _value.equals(qn);
			} else
				return false;
		}
		return true; // an unset value matches any other value

	}

	public int size() {
		if (_value != null)
			return _value.size();
		else
			// -1 indicates no value
			return -1;
	}

	public String toString() {
		if (_value != null) {
			String xmlns = _value.getNamespace();
			String ncName = _value.getNCName();
			// Uses the same "ncName {namespace}" form as VNotation.
			return ncName + " {"
					+ ((xmlns != null) ? xmlns : "") + "}";
		} else
			// no value set
			return null;
	}

	public QName getQName() {
		return _value;
	}

	public int getType() {
		return TYPE_QNAME;
	}

}
