/*
 * Message templates for tar-related errors, keyed by numeric codes stored as strings, under a
 * fixed facility number. Whoever formats a message fills placeholders such as {0} and {1}.
 */
package com.wm.util.tar.resources;

import com.wm.util.B2BListResourceBundle;

public class TarExceptionBundle extends B2BListResourceBundle
{

		/**
		 * Keys are the decimal strings "9401" through "9407" and must stay unique within the
		 * bundle.
		 */
		public static final String TARGET_1 = String.valueOf(9401);
		public static final String TARGET_2 = String.valueOf(9402);
		public static final String TARGET_3 = String.valueOf(9403);
		
		public static final String TARENTRY = String.valueOf(9404);
		public static final String OUTPUT_1 = String.valueOf(9405);
		public static final String OUTPUT_2 = String.valueOf(9406);
		public static final String OUTPUT_3 = String.valueOf(9407);

	public int getFacility() {
		return 18;
	}

	public Object[][] getContents() {
		return contents;
	}

	/**
	 * Each row pairs a key constant with its template; getContents hands out this same array.
	 */
	static final Object[][] contents =
	{

		{ TARGET_1, "target directory does not exist"},

		{ TARGET_2, "target is not a directory"},

		{ TARGET_3, "extraction target is not a directory"},

		{ TARENTRY, "field length exceeded: {0} > {1} ({2}" },
		{ OUTPUT_1, "expected {0} bytes but got {1}"},
		{ OUTPUT_2, "No Tar Entry specified"},
		{ OUTPUT_3, "data length is greater than entry specification: {0}" },
	};

}
