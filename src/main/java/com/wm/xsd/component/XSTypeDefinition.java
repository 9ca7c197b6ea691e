package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A simple or complex type definition, or a reference to one.
 */
public abstract class XSTypeDefinition extends XSNamedComponent
	{
	/**
	 * The QName may be null for an anonymous type; the coders test for that.
	 */
	XSTypeDefinition(QName name)
		{
		super(name);
		}

	public abstract boolean isReference();
	}
