package com.wm.util;

import com.wm.data.IDataCursor;

/**
 * Enumeration which returns the IData element values.
 *
 */class IDataValueEnumerator extends IDataEnumerator
{
	/**
	 * Constructs an enumeration over the cursor.  The contents of
	 * the object being enumerated must not be changed after constructing
	 * the object.
	 *
	 * @param next an IDataCursor for the element contents. 
	 */
	IDataValueEnumerator(IDataCursor next) {
		super(next);
	}

	/**
	 * Return the value at the current cursor position.
	 */
	public Object getValue(IDataCursor cursor) {
		// Yields values rather than keys; walking and advancing the cursor are left to
		// IDataEnumerator.
		return cursor.getValue();
	}
}
