package com.wm.util.pluggable.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * PluggableExceptionBundle: Exception messages for com.wm.util.pluggable.*
 *
 */
public class PluggableExceptionBundle extends B2BListResourceBundle {

	/**
	 * This value is both the table index and the only message key. The note below asks that
	 * further keys use it as a prefix.
	 */
	public static final String TABLE_INDEX = String.valueOf(9201);

	@Override
	public int getFacility() {
		return 18;
	}

	@Override
	public Object[][] getContents() {
		return contents;
	}

	/*
	 * To ensure uniqueness of keys, all keys inside table would use the table
	 * index as prefix.
	 */
	static final Object[][] contents = {
			{ TABLE_INDEX , 				"index {0} out of range of table {1}" },
	};

}
