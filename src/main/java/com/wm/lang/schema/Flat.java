package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * One entry of a flattened content model: an element name with its occurrence flags.
 */
public interface Flat
{
	public QName getSymbol();

	/**
	 * Set by SimpleModel from minOccurs above 0. Repeatable comes from maxOccurs above 1 or
	 * ASTERISK.
	 */
	public boolean isRequired();

	public boolean isRepeatable();

	public boolean isAny();
}
