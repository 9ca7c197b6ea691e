package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;

/**
 * The attribute names that the XML Schema instance namespaces reserve: wildcards never match
 * them, and elements of simple type may carry them.
 */
public class Reserve extends HashSet
{
	/**
	 * All three XSI namespace versions are listed, so a name counts as reserved in any of them.
	 */
	static final String[] XSI_NAMESPACES = {
		"http://www.w3.org/1999/XMLSchema-instance",
		"http://www.w3.org/2000/10/XMLSchema-instance",
		"http://www.w3.org/2001/XMLSchema-instance",
	};

	static final String[] XSI_ATTRIBUTES = {"type", "nil", "null", "schemaLocation", "noNamespaceSchemaLocation"};

	/**
	 * Built once when the class loads. The private constructor keeps it the only instance.
	 */
	private static final Reserve _current = new Reserve();

	private Reserve() {
		// 3 namespaces times 5 names give 15 reserved QNames.
		for (int i = 0; i < XSI_NAMESPACES.length; i++)
			for (int j = 0; j < XSI_ATTRIBUTES.length; j++)
				add(QName.create(XSI_NAMESPACES[i], XSI_ATTRIBUTES[j]));
	}

	public static Reserve current() {
		return _current;
	}
}
