/*
 * Stores a Long argument through setLong and reports code 4, as the other setLong casters do.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastLongObjectToLong extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setLong( (Long) objectValue );
	}

	int getResultType()
	{
		return 4;
	}
}
