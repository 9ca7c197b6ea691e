/*
 * Holds an XML Schema list value. setCanonicalValue splits the lexical string on whitespace and
 * turns each token into a canonical value of the given item type, keeping the original string for
 * toString and size. QName and NOTATION items can also be resolved against an element node, and
 * optionally a QName; other item types ignore those extra arguments. equals treats two lists as
 * equal when they hold the same items with the same counts, in any order, by comparing a per-list
 * count table.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * List type canonical value
 */
public class VList extends CanonicalValue {

	/**
	 * Parsed items in token order; null until an overload that takes an item type has run.
	 */
	CanonicalValue[] _cValueArray = null;

	String _lexRep = null; // store string rep, no processing needed when
							// returning the canonical value.

	int _itemType;

	public VList() {
	}

	/**
	 * StringTokenizer's default delimiters split on spaces, tabs, newlines, carriage returns and
	 * form feeds, so "a  b\tc" gives three items and a blank string gives an empty array.
	 */
	public void setCanonicalValue(String lexRep, int pType) throws NSException {
		StringTokenizer st = new StringTokenizer(lexRep);
		int len = st.countTokens();
		String s = null;
		_cValueArray = new CanonicalValue[len];
		int i = 0;

		try {
			while (st.hasMoreTokens()) {
				s = st.nextToken();
				_cValueArray[i] = CanonicalValue.createCanonicalValue(pType, s);
				i += 1;
			}
			// _lexRep and _itemType change only after every token has been converted; an
			// NSException from createCanonicalValue passes through uncaught.
			_lexRep = lexRep;
			_itemType = pType;
		} catch (NoSuchElementException e) {
			throw new NSException(e.toString());
		}

	}

	/**
	 * Only QName and NOTATION items use the element node; other item types fall back to the
	 * two-argument overload and eNode is not used.
	 */
	public void setCanonicalValue(String lexRep, int pType, ElementNode eNode)
			throws NSException {
		if (pType == TYPE_QNAME || pType == TYPE_NOTATION) // QName and NOTATION items are resolved against the element node
		{
			StringTokenizer st = new StringTokenizer(lexRep);
			int len = st.countTokens();
			String s = null;
			_cValueArray = new CanonicalValue[len];
			int i = 0;

			try {
				while (st.hasMoreTokens()) {
					s = st.nextToken();
					_cValueArray[i] = CanonicalValue.createCanonicalValue(
							pType, s, eNode);
					i += 1;
				}
				_lexRep = lexRep;
				_itemType = pType;
			} catch (NoSuchElementException e) {
				throw new NSException(e.toString());
			}
		} else {
			this.setCanonicalValue(lexRep, pType);
		}
	}

	/**
	 * Like the element-node overload, but qname is also passed to each item's creation; other item
	 * types ignore both eNode and qname.
	 */
	public void setCanonicalValue(String lexRep, int pType, ElementNode eNode,
			QName qname) throws NSException {
		if (pType == TYPE_QNAME || pType == TYPE_NOTATION) // QName and NOTATION items are resolved against the element node
		{
			StringTokenizer st = new StringTokenizer(lexRep);
			int len = st.countTokens();
			String s = null;
			_cValueArray = new CanonicalValue[len];
			int i = 0;

			try {
				while (st.hasMoreTokens()) {
					s = st.nextToken();
					_cValueArray[i] = CanonicalValue.createCanonicalValue(
							pType, s, eNode, qname);
					i += 1;
				}
				_lexRep = lexRep;
				_itemType = pType;
			} catch (NoSuchElementException e) {
				throw new NSException(e.toString());
			}
		} else {
			this.setCanonicalValue(lexRep, pType);
		}
	}

	/**
	 * Leaves the value unchanged; lists are set only through the overloads that take an item type.
	 */
	public void setCanonicalValue(String lexRep) throws NSException {
	}

	/**
	 * Counts the tokens of the stored string rather than using the array length; -1 means no list
	 * has been set.
	 */
	public int size() {
		if (_lexRep != null) {
			StringTokenizer st = new StringTokenizer(_lexRep);
			return st.countTokens();
		} else
			return -1;
	}

	/**
	 * @param cValue
	 *            any CanonicalValue
	 * @return true if two values have same components (same repetition of
	 *         component values maintained), otherwise false
	 */
	public boolean equals(CanonicalValue cValue) {
		if (_cValueArray != null) {
			if (cValue instanceof VList) {
				CanonicalValue[] cArray = ((VList) cValue).getValueArray();
				// Lists of different length cannot hold the same items, so the count tables are
				// built only when the lengths match.
				if (_cValueArray.length != cArray.length)
					return false;
				else {
					Hashtable hash1 = toHashTable(_cValueArray);
					Hashtable hash2 = toHashTable(cArray);
					if (hash1 != null && hash2 != null) {
						// Each key of the other list must also appear here with the same count
						// string; "a b a" and "b a a" both give {a=2, b=1}, so they are equal and
						// order is ignored.
						for (Enumeration e = hash2.keys(); e.hasMoreElements();) {
							Object key = e.nextElement();
							if (!hash1.containsKey(key))
								return false;
							if (!hash1.get(key)
									.equals(hash2.get(key)))
								return false;
						}
						return true;
					} else
						return false;
				}

			} else
				return false;
		} else
			return false;
	}

	/**
	 * Returns the lexical string exactly as given, inner whitespace included, or null if nothing
	 * has been set.
	 */
	public String toString() {
		return _lexRep;
	}

	/**
	 * 
	 * @return array of canonicalValue representations that was derived by a
	 *         space seperated list.
	 */
	public CanonicalValue[] getValueArray() {
		return _cValueArray;
	}

	@Override
	public int getType() {
		return TYPE_LIST;
	}

	/**
	 * 
	 * @return primitive type id of items within list
	 */
	public int getItemType() {
		return _itemType;
	}

	/**
	 * Maps each item's string form to its occurrence count, stored as a String. An item whose
	 * string is already a key is skipped; otherwise it is counted together with every later item
	 * that equals() it. For [a, b, a]: i=0 puts a=1, then a=2 at j=2; i=1 puts b=1; i=2 is
	 * skipped.
	 */
	private static Hashtable toHashTable(CanonicalValue[] cArray) {
		if (cArray == null)
			return null;
		int length = cArray.length;
		Hashtable hash = new Hashtable();
		for (int i = 0; i < length; i += 1) {
			int count = 0;
			if (!hash.containsKey(cArray[i].toString())) {
				String key = cArray[i].toString();
				count += 1;
				hash.put(key, Integer.toString(count));
				for (int j = i + 1; j < length; j += 1) {
					if (cArray[i].equals(cArray[j])) {
						count += 1;
						hash.put(key, Integer.toString(count));
					}
				}
			}
		}
		return hash;
	}
}
