package com.wm.data;

import com.wm.data.resources.BasicDataBundle;
import com.wm.util.List;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Data implementation. Externals should never have to access this class.
 * They should access it via the IData interface.
 */
public class BasicData implements IData, Serializable {

	// Handles the language specific data
	static ResourceBundle bundle = ResourceBundle
			.getBundle("com.wm.data.resources.BasicDataBundle");

	/**
	 * Fixed so serialized forms stay compatible across builds of this class.
	 */
	static final long serialVersionUID = 932528005360284573L;

	// version number in case we change the serialization
	final int version = 1;

	// 2-way linked list
	DataElement first;

	/**
	 * The first and last fields are the two ends of the element list; both are null when the list
	 * is empty.
	 */
	DataElement last;

	// number of elements in the linked list
	int size;

	// Released cursors kept for reuse
	transient List oldCursors = new List();

	/**
	 * The cursor pools are transient, so after deserialization they are null; the pool-taking code
	 * checks for null for this reason.
	 */
	transient List oldHashCursors = new List();

	// This flag is used to stop recursion through toString(), a derived data
	// object could be in here several times
	private transient boolean recurse_flag = false;

	/**
	 * Return a new cursor for the object
	 * 
	 * @returns A cursor for the object.
	 */
	public IDataCursor getCursor() {
		// getCursor() hands out OldDataCursor objects from the hash-cursor pool, not DataCursor
		// objects.
		return this.getOldCursor(null);
	}

	private IDataCursor getNewCursor() {
		// getSharedCursor() uses this path, which takes from the DataCursor pool.
		return this.getCursor(null);
	}

	private IDataCursor getOldCursor() {
		return this.getOldCursor(null);
	}

	public IDataHashCursor getHashCursor() {
		return HashCursor.create(this.getOldCursor());
	}

	/**
	 * Return a new index cursor for the object
	 * 
	 * @returns An index cursor for the object.
	 */
	public IDataIndexCursor getIndexCursor() {
		return IndexCursor.create(this.getCursor());
	}

	/**
	 * Return a new Data Tree cursor for the object
	 * 
	 * @returns A tree cursor for the object.
	 */
	public IDataTreeCursor getTreeCursor() {
		return TreeCursor.create(this.getCursor());
	}

	/**
	 * Return a shared cursor for the object.
	 */
	public IDataSharedCursor getSharedCursor() {
		return DataSharedCursorEmulator.create(this.getNewCursor());
	}

	private synchronized DataCursor getCursor(DataElement item) {
		DataCursor ret = null;

		if ((oldCursors != null) && (oldCursors.size() > 0)) {
			// A reused cursor is taken off the pool so two callers never share one cursor.
			ret = (DataCursor) oldCursors.removeLastElement();
		}
		if (ret == null) {
			ret = new DataCursor(item, this);
		}
		// Runs even for a new cursor, so a pooled cursor's old position is always overwritten.
		ret.init(item, this);
		return (ret);
	}

	private synchronized OldDataCursor getOldCursor(DataElement item) {
		OldDataCursor ret = null;
		if ((oldHashCursors != null) && (oldHashCursors.size() > 0)) {
			ret = (OldDataCursor) oldHashCursors.removeLastElement();
		}
		if (ret == null) {
			ret = new OldDataCursor(item, this);
		}
		ret.init(item, this);
		return (ret);
	}

	/**
	 * Create a new object
	 * 
	 * @returns An empty data_basic object
	 */
	static public IData create() {
		return (new BasicData());
	}

	/**
	 * Create a copy of the object
	 * 
	 * @returns A data_basic object with all the contents of this object
	 */
	public IData copy() {
		BasicData copy = new BasicData();
		DataElement e1;
		DataElement e = first;

		while (e != null) {
			// Keys and values are shared with the original; nested IData values are not copied.
			e1 = new DataElement(copy, e.key, e.value);
			e1.addToEnd();
			e = e.next;
		}
		return (copy);
	}

	public String toString() {
		Object val;
		DataElement de;
		Object v[];
		StringBuffer ab;
		StringBuffer sb;
		// A value that contains this object, directly or nested, prints a marker instead of
		// looping forever.
		if (recurse_flag) {
			String recursedMsg = bundle
					.getString(BasicDataBundle.BASIC_DATA_OBJECT_RECURSED);
			return " >>> " + recursedMsg + " <<< ";
		}
		recurse_flag = true;
		try {
		de = first;
		sb = new StringBuffer();
		sb.append(">>>");
		String labelMsg = bundle
				.getString(BasicDataBundle.BASIC_DATA_TO_STRING_LABEL);
		sb.append(labelMsg);
		sb.append(":");
		while (de != null) {
			sb.append(de.key);
			sb.append("=");
			Object val1 = de.value;
			if (val1 instanceof Object[]) {
				v = (Object[]) val1;
				ab = new StringBuffer();
				for (int j = 0; j < v.length; j++) {
					// Example: a two-item array prints as [0]a,[1]b.
					ab.append("[" + j + "]" + idataObject(v[j])
							+ ((j < v.length - 1) ? "," : ""));
				}
				val = ab.toString();
			} else {
				val = val1;
			}
			sb.append(idataObject(val));
			if ((de = de.next) == null) {
				break;
			}
			sb.append(",");
		}
		sb.append("<<<");
		return (sb.toString());
		} finally {
			// Reset also when the walk throws, so later calls print the data again.
			recurse_flag = false;
		}
	}

	private Object idataObject(Object value) {
		if ((!(value instanceof IData))) {
			if (value instanceof IDataCodable) {
				IDataCodable dc = (IDataCodable) value;
				// Wrapped values print as their IData form.
				value = dc.getIData();
			} else if (value instanceof IDataPortable) {
				IDataPortable dp = (IDataPortable) value;
				value = dp.getAsData();
			}
		}
		return value;
	}
}
