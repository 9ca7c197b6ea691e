/*
 * Japanese-locale counterparts of the encoding utility messages, keeping the same keys and
 * bracketed codes as the default bundle.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

public class encodingUtilsMessages_ja extends ListResourceBundle
{		
	protected Object[][] getContents()
	{
		return contents;
	}

	/**
	 * test.exception ends in a colon and a space so that detail text can follow it, and
	 * bundle.locale is the text "null", not a null reference.
	 */
	static final Object[][] contents =
	{
		{"fnf.exception", "[GBL.002.0000] \u30d5\u30a1\u30a4\u30eb\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\u3002"},	
		{"security.exception", "[GBL.002.0001] \u30bb\u30ad\u30e5\u30ea\u30c6\u30a3\u4f8b\u5916"},
		{"nullpointer.exception", "[GBL.002.0002] NullPointerException."},
		{"test.exception", "[GBL.002.0100] \u30c6\u30b9\u30c8\u4f8b\u5916: "},
		{"bundle.locale", "null"}
	};
}
