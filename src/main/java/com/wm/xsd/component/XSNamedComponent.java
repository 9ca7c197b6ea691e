package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

/**
 * Represents named schema components that can be thought as reference tags used to create 
 * nodes of a graph that can be traversed in order to render the schema.
 *
 */
public abstract class XSNamedComponent extends XSComponent implements XSNonTerminal
	{
	/**
	 * The qualified name of this component.
	 */
	private QName _name;
		
	XSNamedComponent(QName name)
		{
		_name = name;
		}

	public QName getQName() { return _name; }

	/**
	 * Named components are interior graph nodes; terminal subclasses override this and make edges
	 * throw.
	 */
	public boolean isTerminal() { return false; }

	public abstract XSNode[] edges();
	}
