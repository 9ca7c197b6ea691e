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
		// the wildcard of an open type stands for any number of extra elements, none included
		if (element instanceof XSAny)
			{
			setMinOccurs(0);
			setMaxOccurs(UNBOUNDED);
			}
		}

	public XSElement getElementDeclaration() { return _element; }

	public XSNode[] edges()
		{
		// A null element gives a null edge, which the writer skips.
		return new XSNode[] { _element };
		}
	}
