package com.wm.lang.schema.xsd;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A named type definition found in the first pass: its name, its definition and whether it is
 * simple (1) or complex (2).
 */
public class Type
{
	private final QName _name;
	private final ElementNode _definition;
	/**
	 * 0 until setAbstractionType is called, which is neither simple nor complex.
	 */
	private int _abstractionType;

	/**
	 * Package-only constructor; outside the package, create is the way to get one.
	 */
	Type(QName name, ElementNode definition) {
		_name = name;
		_definition = definition;
	}

	public static Type create(QName name, ElementNode definition) {
		return new Type(name, definition);
	}

	public ElementNode getDefinition() {
		return _definition;
	}

	public QName getName() {
		return _name;
	}

	public int getAbstractionType() {
		return _abstractionType;
	}

	public void setAbstractionType(int type) {
		_abstractionType = type;
	}
}
