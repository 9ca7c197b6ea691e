package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A grammar symbol named by an element QName.
 */
public class Terminal extends Symbol
{
	public Terminal(QName id, boolean isTerminal) {
		// Built directly rather than through Symbol.create, so a null id doesn't yield NULL.
		super(id, isTerminal);
	}
}
