package com.wm.lang.schema.xsd;

import com.wm.lang.schema.TypeDef;
import com.wm.lang.schema.util.HashSet;

import java.util.Vector;

/**
 * What the expressions of one schema component produce for their parent: attributes, elements,
 * models, prohibited attributes, types and the type hierarchy.
 */
public class Space
{
	public Vector attributes = new Vector();
	public Vector elements = new Vector();
	public Vector models = new Vector();
	public Vector prohibited = new Vector();
	/**
	 * Kept in insertion order, since the hierarchy is read from its end.
	 */
	public HashSet typeHeirarchy = new HashSet();
	public boolean mixed;

	private final Vector _types = new Vector();

	public Space() {
	}

	/** Adds a type; null is kept too. */
	public void put(TypeDef type) {
		// Putting null makes getType return null, even when types were put before it.
		_types.addElement(type);
	}

	/** The type put last, or null. */
	public TypeDef getType() {
		return _types.isEmpty() ? null : (TypeDef) _types.lastElement();
	}

	/** All types put, in order. */
	public Object[] getTypes() {
		// The array is a copy; changing it does not change the types held.
		Object[] types = new Object[_types.size()];
		_types.copyInto(types);
		return types;
	}
}
