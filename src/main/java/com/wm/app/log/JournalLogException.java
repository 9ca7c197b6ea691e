/*
 * Builds journal log errors whose message is looked up by key in a resource bundle, then filled
 * with the given parameters.
 */
package com.wm.app.log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error of the journal log engine; its text comes from JournalLogExcpMsgs.
 */
public class JournalLogException
	extends Exception
{
	static final String BUNDLE = "com.wm.app.log.JournalLogExcpMsgs";

	public JournalLogException(String key, Object[] parms)
	{
		super(format(key, parms));
	}

	static String format(String key, Object[] parms)
	{
		try
		{
			String txt = ResourceBundle.getBundle(BUNDLE).getString(key);
			return "[" + key + "] " + MessageFormat.format(txt, parms);
		}
		catch (MissingResourceException e)
		{
			// If the bundle or the key is missing, the bare key becomes the message, unformatted
			// and without parameters.
			return key;
		}
	}
}
