package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * Base of every component of the XSD component graph.
 */
public abstract class XSComponent implements XSNode
	{
	/**
	 * Package-private, so only this package can subclass it; others build components through
	 * XSComponentFactory.
	 */
	XSComponent()
		{
		}
	}
