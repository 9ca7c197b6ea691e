/*
 * Unboxes a Float argument into the typed value; code 2 matches the other casters here that call
 * setFloat.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class CastFloatObjectToFloat extends Typecaster
{
	void setValue ( TypedValue		tv, 
	                Object		objectValue )
		throws	WattEvaluationException
	{
		tv.setFloat( ( (Float) objectValue ).floatValue() );
	}

	int getResultType()
	{
		return 2;
	}
}
