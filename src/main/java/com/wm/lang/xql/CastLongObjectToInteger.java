/*
 * Narrows a Long argument to an int for setInteger and reports code 1.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastLongObjectToInteger extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		// The int cast keeps only the low 32 bits, so 4294967297L becomes 1.
		tv.setInteger( (int) ( (Long) objectValue ).longValue() );
	}

	int getResultType()
	{
		return 1;
	}
}
