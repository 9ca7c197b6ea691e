/*
 * Holds the scope and name given at creation, plus a type definition and a default that are set
 * later. Its one edge is the type definition.
 */
package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * An element or attribute declaration: a name with a scope (0 = global) and a type.
 */
public abstract class XSTag extends XSNamedComponent
	{
	private int _scope;
	private XSTypeDefinition _typeDefinition;
	private Object _default;

	XSTag(int scope, QName name)
		{
		super(name);
		_scope = scope;
		}

	public int getScope() { return _scope; }

	public XSTypeDefinition getTypeDefinition() { return _typeDefinition; }

	public void setTypeDefinition(XSTypeDefinition type) { _typeDefinition = type; }

	public Object getDefault() { return _default; }

	public void setDefault(Object defaultValue) { _default = defaultValue; }

	public abstract boolean isReference();

	/**
	 * The array always has one slot, which holds null while no type is set; the writer skips null
	 * edges.
	 */
	public XSNode[] edges()
		{
		return new XSNode[] { _typeDefinition };
		}
	}
