package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps each target namespace URI to the names of the schemas that declare it. Schemas without a
 * target namespace are not registered.
 */
public class SchemaRegistry
{
	/**
	 * The one shared registry. The static methods lock on it, and toString locks the same object.
	 */
	private static final SchemaRegistry _current = new SchemaRegistry();

	/**
	 * Maps a uri to a Vector of NSName, in registration order, without duplicates.
	 */
	private final Hashtable _table = new Hashtable();

	public static SchemaRegistry current() {
		return _current;
	}

	/**
	 * Returns the names of the schemas registered for the uri, in registration order, or null if
	 * there are none.
	 */
	public static NSName[] resolve(String uri) {
		// A null uri never matches, because schemas without a target namespace are not registered.
		if (uri == null)
			return null;
		synchronized (_current) {
			Vector names = (Vector) _current._table.get(uri);
			if (names == null || names.isEmpty())
				return null;
			// Copied under the lock, so the caller's array doesn't change with later
			// registrations.
			NSName[] result = new NSName[names.size()];
			names.copyInto(result);
			return result;
		}
	}

	public static boolean register(NSSchema schema) {
		String uri = schema.getTargetNamespace();
		NSName name = schema.getNSName();
		// Nothing is stored, and the registration flag is left unset, without a uri or name.
		if (uri == null || name == null)
			return false;
		synchronized (_current) {
			Vector names = (Vector) _current._table.get(uri);
			if (names == null)
				_current._table.put(uri, names = new Vector());
			// Registering twice keeps one entry and still returns true.
			if (!names.contains(name))
				names.addElement(name);
		}
		// Set outside the lock, after the name is stored.
		schema.setRegistration();
		return true;
	}

	public static boolean unregister(NSSchema schema) {
		String uri = schema.getTargetNamespace();
		boolean removed = false;
		if (uri != null) {
			synchronized (_current) {
				Vector names = (Vector) _current._table.get(uri);
				if (names != null) {
					// False when the name wasn't listed. The registration flag is cleared in every
					// case.
					removed = names.removeElement(schema.getNSName());
					// Empty lists are dropped so the uri disappears from the table.
					if (names.isEmpty())
						_current._table.remove(uri);
				}
			}
		}
		schema.clearRegistration();
		return removed;
	}

	/**
	 * Replaces the contents with the given uri keys, each holding schema names as NSName[] or
	 * String[].
	 */
	public static void setIData(IData data) {
		synchronized (_current) {
			// Replaces the contents; it does not merge. An empty data leaves the registry empty.
			_current._table.clear();
			IDataCursor cursor = data.getCursor();
			while (cursor.next()) {
				Object value = cursor.getValue();
				// A single value is treated as a one-item list. Null items are skipped, and
				// non-NSName items become names from their text.
				Object[] items = value instanceof Object[] ? (Object[]) value : new Object[] {value};
				Vector names = new Vector();
				for (int i = 0; i < items.length; i++) {
					if (items[i] instanceof NSName)
						names.addElement(items[i]);
					else if (items[i] != null)
						names.addElement(NSName.create(items[i].toString()));
				}
				// A key whose items were all null still gets an empty list, which resolve reports
				// as null.
				_current._table.put(cursor.getKey(), names);
			}
			cursor.destroy();
		}
	}

	public synchronized String toString() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = _table.keys(); e.hasMoreElements();) {
			Object uri = e.nextElement();
			sb.append(uri).append(" = ").append(_table.get(uri)).append('\n');
		}
		return sb.toString();
	}
}
