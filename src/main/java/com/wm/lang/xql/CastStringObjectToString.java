/*
 * Stores a String argument through setString and reports code 3; any other object type throws
 * ClassCastException.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastStringObjectToString extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		tv.setString( (String) objectValue );
	}

	int getResultType()
	{
		return 3;
	}
}
