package com.wm.formatter;

/**
 * Base of the formatters: each turns a value into its display text.
 */
public abstract class UiFormatter {

	protected UiFormatter() {
	}

	/**
	 * Throws ParseException when the value can't be turned into text.
	 */
	public abstract String format(Object o) throws java.text.ParseException;
}
