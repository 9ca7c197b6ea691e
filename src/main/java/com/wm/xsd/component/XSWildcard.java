package com.wm.xsd.component;

/**
 * The wildcard of an any or anyAttribute.
 */
public class XSWildcard extends XSComponent
	{
	XSWildcard()
		{
		}

	/**
	 * Terminal, so nothing is coded beneath the component that holds it.
	 */
	public boolean isTerminal() { return true; }
	}
