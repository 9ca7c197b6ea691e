/*
 * Unboxes a Long and stores it through setFloat, reporting code 2 like the other setFloat casters.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastLongObjectToFloat extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setFloat( ( (Long) objectValue ).longValue() );
	}

	int getResultType()
	{
		return 2;
	}
}
