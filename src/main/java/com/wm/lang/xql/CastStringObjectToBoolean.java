/*
 * Parses a string as a boolean and stores it, reporting code 0; only the words true and false are
 * accepted.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class CastStringObjectToBoolean extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		String boolString = (String) objectValue;
		// Matching ignores case, so "True" and "FALSE" are accepted, but " true", "1" or "yes"
		// reach the exception below.
		if ( boolString.equalsIgnoreCase("TRUE") )
		{
			tv.setBoolean( true );
		}
		else
		if ( boolString.equalsIgnoreCase("FALSE") )
		{
			tv.setBoolean( false );
		}
		else
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
												XqlExceptionBundle.TC_NOT_CAST_TO_BOOL,
												"",
												boolString );
		}
	}

	int getResultType()
	{
		return 0;
	}
}
