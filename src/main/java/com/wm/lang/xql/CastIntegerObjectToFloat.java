/*
 * Unboxes an Integer and stores it through setFloat, reporting code 2 like the other setFloat
 * casters.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastIntegerObjectToFloat extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setFloat( ( (Integer) objectValue ).intValue() );
	}

	int getResultType()
	{
		return 2;
	}
}
