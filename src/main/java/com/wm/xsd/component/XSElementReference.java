/*
 * Models an element reference as a terminal graph node. edges() is unsupported, and calls that set
 * a type or default value are ignored.
 */
package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

public class XSElementReference extends XSElement
	{
		
	XSElementReference(QName name)
		{
		super(1, name);
		}

	public boolean isReference() { return true; }
	public boolean isTerminal() { return true; }

	public XSNode[] edges() { throw new UnsupportedOperationException(); }

	public void setTypeDefinition(XSTypeDefinition type) { /* noop */ }

	public void setDefault(Object defaultValue) { /* noop */ }
	}
