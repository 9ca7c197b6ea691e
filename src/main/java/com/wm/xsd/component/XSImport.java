/*
 * Holds the imported namespace, fixed at creation, and an optional schema location. It is a leaf,
 * so the writer visits no children.
 */
package com.wm.xsd.component;

import com.wm.util.Name;
import com.wm.xsd.graph.XSNode;

/**
 * An import of another namespace's schema.
 */
public class XSImport extends XSComponent
	{
	private Name _namespace;
	/**
	 * Null until set; ImportCoder then leaves the schemaLocation attribute out.
	 */
	private String _schemaLocation;

	XSImport(Name namespace)
		{
		_namespace = namespace;
		}

	public Name getNamespace() { return _namespace; }

	public String getSchemaLocation() { return _schemaLocation; }

	public void setSchemaLocation(String schemaLocation) { _schemaLocation = schemaLocation; }

	public boolean isTerminal() { return true; }
	}
