/*
 * Parses a decimal string as a long and stores it, reporting code 4; failed parses become a
 * WattEvaluationException naming the input.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class CastStringObjectToLong extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		try
		{
			// parseLong rejects " 7", a trailing "L" and values above 9223372036854775807; each of
			// these failures is caught below.
			tv.setLong( Long.parseLong( (String) objectValue ) );
		}
		catch ( NumberFormatException nfe )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
												XqlExceptionBundle.TC_NOT_CAST_TO_LONG,
												"",
												(String) objectValue );
		}
	}

	int getResultType()
	{
		return 4;
	}
}
