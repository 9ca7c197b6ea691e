package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * A complex type stored as polymorphic (internal type 3).
 */
public class PolyComplexType extends WmComplexType
{
	public PolyComplexType(Schema owner, IData values) {
		super(owner, values);
		// Set after super returns, so it replaces any internal type the parent constructor sets.
		_internalType = CT_POLYMORPHIC;
	}
}
