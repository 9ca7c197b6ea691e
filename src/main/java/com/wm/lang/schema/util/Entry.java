package com.wm.lang.schema.util;

import java.util.Hashtable;

/**
 * An object that puts itself into a table under its own key.
 */
public interface Entry
{
	/**
	 * The implementation picks its key; the table passed in is changed in place.
	 */
	public void addTo(Hashtable table);
}
