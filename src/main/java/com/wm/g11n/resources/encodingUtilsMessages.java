/*
 * Default-locale error texts for encoding utilities, each prefixed with a bracketed message code.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class encodingUtilsMessages extends ListResourceBundle
{		
	protected Object[][] getContents()
	{
		return contents;
	}

	/**
	 * bundle.locale holds the four-letter text "null", not a null reference.
	 */
	static final Object[][] contents =
	{
		{"fnf.exception", "[GBL.002.0000] File Not Found."},	
		{"security.exception", "[GBL.002.0001] Security Exception."},
		{"nullpointer.exception", "[GBL.002.0002] NullPointerException."},
		{"test.exception", "[GBL.002.0100] Test Exception: "},
		{"bundle.locale", "null"}
	};
}
