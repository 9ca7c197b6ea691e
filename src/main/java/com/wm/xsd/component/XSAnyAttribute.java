package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

public class XSAnyAttribute extends XSAttribute
	{
	/**
	 * Wildcard is the component that controls what the wildcard represents.
	 */
	private XSWildcard _wildcard;
		
	XSAnyAttribute(XSWildcard wildcard)
		{
		// Scope 1 with no name, as in XSAny; the wildcard describes the attributes it accepts.
		super(1, null);
		_wildcard = wildcard;
		}

	public XSWildcard getWildcard()
		{
		return _wildcard;
		}

	public boolean isTerminal()
		{
		return true;
		}

	public XSNode[] edges() { throw new UnsupportedOperationException(); }

	public void setTypeDefinition(XSTypeDefinition type) { /* noop */ }

	public void setDefault(Object defaultValue) { /* noop */ }

	/**
	 * Type, default and use are ignored for an attribute wildcard.
	 */
	public void setRequired(boolean required) { /* noop */ }
	}
