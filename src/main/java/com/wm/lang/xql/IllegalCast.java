/*
 * Typecaster used where a cast must fail: every setValue throws an illegal-cast exception.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
* Typecaster that rejects every cast with an exception.
* 
*/
class IllegalCast extends Typecaster 
{

	void setValue(TypedValue v, Object value) throws WattEvaluationException, WMDocumentException
	{
		throw new WattEvaluationException(
			XqlExceptionBundle.class,
			XqlExceptionBundle.IDATA_ILLEGAL_CAST,
			"");
	}
	int getResultType()
	{
		// -1 is returned as the result type because no cast ever succeeds.
		return -1;
	}
}
