package com.wm.app.log;

import java.util.ListResourceBundle;

/**
 * Exception message strings.
 */
public class JournalLogExcpMsgs extends ListResourceBundle
{
	/**
	 * Returns the message set for exceptions.
	 * @return the message set.
	 */
	public Object[][] getContents()
	{
	 	return contents;
	}

	/**
	 * Keys follow product.major.minor; {2} and {3} in the second message need at least four parms,
	 * and parms 0 and 1 are not shown in its text.
	 */
	static final Object[][] contents = {
		{"BAL.0002.0000", "Wrapped Exception:"},
		{"BAL.0001.0001", "JournalLogFactory: invalid property ({2}={3})"},
	};
}
