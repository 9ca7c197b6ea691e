/*
 * Parses a decimal string as an int and stores it, reporting code 1; failed parses become a
 * WattEvaluationException naming the input.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class CastStringObjectToInteger extends Typecaster
{
	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException
	{
		try
		{
			// parseInt rejects whitespace and out-of-range text, so " 5" and "2147483648" both
			// fail; a null string also throws NumberFormatException here.
			tv.setInteger(Integer.parseInt((String) objectValue));
		}
		catch ( NumberFormatException nfe )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
												XqlExceptionBundle.TC_NOT_CAST_TO_INTEGER,
												"",
												(String) objectValue );
		}
	}

	int getResultType()
	{
		return 1;
	}
}
