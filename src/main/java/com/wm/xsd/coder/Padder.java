package com.wm.xsd.coder;

import java.util.Vector;

/**
 * Pretty-prints schema components.
 */
class Padder
{
	/**
	 * Cache of padded strings. Each element is a NEW_LINE_STRING followed by as many spaces
	 * as its index.
	 */
	private Vector _padding;
	
	/**
	 * If true, formatted. If false, no indentation is added after line breaks.
	 */
	private boolean _makeItPretty;
	
	private static final String NEW_LINE_STRING = "\n";
	private static final char NEW_LINE_CHAR = '\n';
	private static final char SPACE_CHAR = ' ';
	
	Padder(boolean makeItPretty)
		{
		_makeItPretty = makeItPretty;
		_padding = new Vector(20);
		}
	
	/**
	 * Create the string that forces the new element to new line based on pretty print padding and 
	 * increment the padding.
	 * @param context The current context, which contains padding data
	 * @param isEmptyTag Set to true if the tag to follow will be an empty element tag
	 * @return A NEW_LINE_STRING followed by the padding. If pretty printing is turned off, this
	 * simply returns a NEW_LINE_STRING.
	 */
	String open(Context context, boolean isEmptyTag)
		{
		if (_makeItPretty)
			{
			// The padding before the increment is used, so an opening tag lines up with its
			// parent's children.
			String padString = getPadding(context.getPadding());
			// Empty element tags have no closing tag, so the padding is left unchanged to keep
			// open and close balanced.
			if (!isEmptyTag) context.incrementPadding();
			return padString;
			}
		else return NEW_LINE_STRING;
		}

	/**
	 * Create the string that forces the new element to new line based on pretty print padding and 
	 * decrement the padding.
	 * @param context The current context, which holds the number of characters to pad the
	 * NEW_LINE_STRING with, if pretty printing is enabled.
	 * @return A NEW_LINE_STRING followed by the padding. If pretty printing is turned off, this
	 * simply returns a NEW_LINE_STRING.
	 */
	String close(Context context)
		{
		if (_makeItPretty)
			{
			// Decrementing first puts the closing tag in line with its opening tag.
			context.decrementPadding();
			return getPadding(context.getPadding());
			}
		else return NEW_LINE_STRING;
		}
	
	/**
	 * Create the string that forces the new element to new line based on pretty print padding.
	 * @param padding The number of spaces to follow the NEW_LINE_STRING.
	 * @return A NEW_LINE_STRING followed by the padding.
	 */
	private String getPadding(int padding)
		{
		String padString = null;
		if (padding < _padding.size()) padString = (String) _padding.elementAt(padding);
		else _padding.setSize(padding + 10);
		if (padString == null)
			{
			// For padding 4 the result is "\n" followed by four spaces, 5 characters in all.
			char[] pad = new char[padding + 1];
			pad[0] = NEW_LINE_CHAR;
			for (int i = 1; i < pad.length; i++) pad[i] = SPACE_CHAR;
			padString = new String(pad);
			_padding.setElementAt(padString, padding);
			return padString;
			}
		else return padString;
		}
}
