/*
 * Unboxes a Boolean argument into the typed value and reports result-type code 0; any other
 * argument type throws ClassCastException.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastBooleanObjectToBoolean extends Typecaster
{
	void setValue ( TypedValue	tv, Object	objectValue )
		throws	WattEvaluationException
	{
		tv.setBoolean( ( (Boolean) objectValue ).booleanValue() );
	}

	int getResultType()
	{
		return 0;
	}
}
