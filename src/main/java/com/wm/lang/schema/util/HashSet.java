package com.wm.lang.schema.util;

import java.util.LinkedHashSet;

/**
 * A set that keeps its members in insertion order: type hierarchies are read from their end.
 */
public class HashSet extends LinkedHashSet
{
	public HashSet() {
		super();
	}

	public HashSet(int capacity) {
		super(capacity);
	}

	/**
	 * Wraps the iterator to give the schema Iterator type; insertion order and remove pass through
	 * unchanged.
	 */
	public Iterator iterator() {
		final java.util.Iterator it = super.iterator();
		return new Iterator() {
			public boolean hasNext() { return it.hasNext(); }
			public Object next() { return it.next(); }
			public void remove() { it.remove(); }
		};
	}
}
