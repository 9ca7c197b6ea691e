package com.wm.lang.schema;

import com.wm.util.QName;

/**
 * A symbol of a content model's grammar: a terminal (an element name) or a non-terminal ("S" + n).
 * The one terminal without an id is {@link #NULL}, the empty string.
 */
public class Symbol
{
	/**
	 * Shared empty-string terminal. create returns this instance, so it can be tested with ==.
	 */
	public static final Symbol NULL = new Symbol(null, true);

	/** Position of this symbol's production in the grammar. */
	int grammarIndex;

	/** Row (non-terminal) or column (terminal) of this symbol in the parsing table. */
	int parsingTableIndex;

	private final Object _id;
	private final boolean _isTerminal;

	protected Symbol(Object id, boolean isTerminal) {
		_id = id;
		_isTerminal = isTerminal;
	}

	/**
	 * Creates a symbol; a terminal without an id is the shared NULL, which callers test with ==.
	 */
	static Symbol create(Object id, boolean isTerminal) {
		if (id == null && isTerminal)
			return NULL;
		return new Symbol(id, isTerminal);
	}

	Object getID() {
		return _id;
	}

	public boolean isTerminal() {
		return _isTerminal;
	}

	public boolean isWildCard() {
		return false;
	}

	/** Records a match of the given name; only wildcards record anything. */
	void contribute(QName name) {
	}

	/** The same symbol, or a QName equal to this symbol's id. */
	public boolean equals(Object other) {
		if (this == other)
			return true;
		// Only identity or a QName equal to the id match. Two distinct Symbols with equal ids are
		// not equal.
		return (other instanceof QName) && _id != null && _id.equals(other);
	}

	public int hashCode() {
		// A QName id hashes like the QName, to agree with that match. Other symbols hash by
		// identity.
		return _id instanceof QName ? _id.hashCode() : System.identityHashCode(this);
	}

	public String toString() {
		// NULL and any other symbol without an id print as "null".
		return String.valueOf(_id);
	}
}
