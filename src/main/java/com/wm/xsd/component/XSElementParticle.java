package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * The particle that places an element declaration in a model group, with its occurrences.
 */
public class XSElementParticle extends XSParticle
	{
	private XSElement _element;

	XSElementParticle(XSElement element)
		{
		_element = element;
		}

	public XSElement getElementDeclaration() { return _element; }

	public XSNode[] edges()
		{
		return new XSNode[] { _element };
		}
	}
