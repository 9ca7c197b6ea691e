package com.wm.xsd.component;

import com.wm.util.Name;

/**
 * A collection class for XSImports -- used as a convenience object of type schema to keep
 * track of the imports contained by the schema. The namespace is used as the key
 * to the XSImport object stored.
 */
class XSImports extends XSList 
	{

	/**
	 * This value is used as the key for import declarations that have no namespace attribute.
	 */
	private static final Object NO_NAMESPACE = new Object();
	
	void add(XSImport component)
		{
		Name namespace = component.getNamespace();
		// A null namespace is stored under a private sentinel key, so imports without a namespace
		// can still be found.
		add(namespace == null ? NO_NAMESPACE : namespace, component);
		}

	boolean contains(Object namespace)
		{
		// contains(null) looks up that sentinel key.
		return super.contains(namespace == null ? NO_NAMESPACE : namespace);
		}
	}
