package com.wm.xsd.coder;

import com.wm.util.Name;

/**
 * Gives the XSD writer of a schema version.
 */
public class XSDCoderFactory
	{
	public static final Name VERSION_1_0 = Name.create("http://www.w3.org/2001/XMLSchema");

	public static IXSDCoder create(Name version)
		{
		// Registers the coders first; an unknown version fails only when encode runs.
		XSDLanguages.bootstrap();
		return new XSDCoder(version);
		}
	}
