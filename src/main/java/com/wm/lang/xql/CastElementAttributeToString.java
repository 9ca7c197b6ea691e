package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.WMDocumentException;

class CastElementAttributeToString extends Typecaster
{
	/**
	 * The wrapped caster both sets the typed value and supplies the result type, so it must be
	 * non-null before either method runs.
	 */
	Typecaster nextTypecaster;

	CastElementAttributeToString ( Typecaster nextTypecaster )
	{
		this.nextTypecaster = nextTypecaster;
	}

	void setValue ( TypedValue	tv, Object	objectValue )
		throws	WattEvaluationException,
		        WMDocumentException
	{
		// The attribute's value becomes the input of the wrapped caster; for example, with a
		// string-to-integer caster, the value "42" sets integer 42.
		String stringValue = ( (Attribute) objectValue ).getValue();
		nextTypecaster.setValue( tv, stringValue );
	}

	int getResultType()
	{
		return nextTypecaster.getResultType();
	}
}
