package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.lang.schema.util.CodableHashtable;
import com.wm.util.Values;

/**
 * One symbol space of a schema (its attributes, elements or types): a table by name whose
 * members are owned by the schema and know that they are top-level declarations.
 */
public class SymbolSpace extends CodableHashtable
{
	private final Schema _owner;

	public SymbolSpace(Schema owner, int capacity) {
		super(capacity);
		_owner = owner;
	}

	public SymbolSpace(Schema owner, Values values) {
		super();
		_owner = owner;
		// A null values leaves the space empty.
		if (values != null)
			setValues(values);
	}

	public SymbolSpace(Schema owner, IData values) {
		super();
		_owner = owner;
		if (values != null)
			setFromData(values);
	}

	/** Called on each member that is decoded, before its values are set. */
	public void customize(Object o) {
		// Decoding and put both adopt the member, so every way in marks it as owned and top-level.
		adopt(o);
	}

	public synchronized Object put(Object key, Object value) {
		adopt(value);
		return super.put(key, value);
	}

	private void adopt(Object o) {
		// WmTag is tested first. Objects that are neither WmTag nor TypeDef are stored unchanged.
		if (o instanceof WmTag) {
			((WmTag) o).setOwner(_owner);
			((WmTag) o).setIsInTopSymbolSpace();
		}
		else if (o instanceof TypeDef) {
			((TypeDef) o).setOwner(_owner);
		}
	}
}
