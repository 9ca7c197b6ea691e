/*
 * Parses a string as a float and stores it, reporting code 2; text that does not parse becomes a
 * WattEvaluationException carrying the input.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class CastStringObjectToFloat extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		try
		{
			// Float's string constructor trims surrounding whitespace, so " 1.5 " parses to 1.5,
			// while "abc" throws NumberFormatException.
			tv.setFloat( new Float( (String) objectValue ) );
		}
		catch ( NumberFormatException nfe )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
												XqlExceptionBundle.TC_NOT_CAST_TO_FLOAT,
												"",
												(String) objectValue );
		}
	}

	int getResultType()
	{
		return 2;
	}
}
