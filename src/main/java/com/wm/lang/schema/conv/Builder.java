package com.wm.lang.schema.conv;

import com.wm.lang.ns.NSField;
import com.wm.lang.schema.WmTag;

/**
 * Builds the document-type field of one element or attribute declaration.
 */
public interface Builder
{
	/**
	 * The context supplies the namespace, the prefixes and the current flat model.
	 */
	public NSField build(WmTag tag, Context context);
}
