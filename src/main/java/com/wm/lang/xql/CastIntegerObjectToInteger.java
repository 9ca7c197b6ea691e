/*
 * Stores an Integer argument through setInteger and reports code 1, as CastStringObjectToInteger
 * does.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastIntegerObjectToInteger extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setInteger( (Integer) objectValue );
	}

	int getResultType()
	{
		return 1;
	}
}
