package com.wm.lang.schema;

import com.wm.lang.schema.util.HashSet;
import com.wm.util.QName;
import com.wm.util.sort.Sortable;

/**
 * A named type definition that belongs to a schema; schemas list their types sorted.
 */
public interface TypeDef extends ContentType, Sortable
{
	public QName getQName();

	public Schema getOwner();

	/**
	 * SymbolSpace calls this when the type is stored, so the owner follows the schema that holds
	 * it.
	 */
	public void setOwner(Schema owner);

	public boolean isAbstract();

	public void setAbstract(boolean isAbstract);

	public boolean isExpanded();

	public void setExpanded(boolean isExpanded);

	/** true when this type only refers to a type defined elsewhere. */
	public boolean isProxy();

	/** true when the type this proxy refers to can be found. */
	public boolean targetExists();

	public boolean isValidlyDerivedFrom(QName name);

	/** The QNames of the types this type derives from, in derivation order. */
	public HashSet getTypeHeirarchy();

	/**
	 * Should keep the order that getTypeHeirarchy documents.
	 */
	public void setTypeHeirarchy(HashSet typeHeirarchy);
}
