package com.wm.xsd.coder;

import com.wm.util.LocalizedException;

/**
 * Checked exception of the XSD writer.
 */
public class XSDCoderException extends LocalizedException
	{
	/**
	 * Takes a ready message, such as the class lacking a coder.
	 */
	public XSDCoderException(String msg)
		{
		super(msg);
		}
	}
