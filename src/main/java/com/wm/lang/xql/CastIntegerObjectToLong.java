/*
 * Unboxes an Integer and stores it through setLong, reporting code 4 like the other setLong
 * casters.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastIntegerObjectToLong extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setLong( ( (Integer) objectValue ).intValue() );
	}

	int getResultType()
	{
		return 4;
	}
}
