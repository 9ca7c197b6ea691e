package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

class CastElementNodeToString extends Typecaster
{
	/**
	 * The wrapped caster both sets the typed value and supplies the result type, so it must be
	 * non-null before either method runs.
	 */
	Typecaster nextTypecaster;

	CastElementNodeToString ( Typecaster	nextTypecaster )
	{
		this.nextTypecaster = nextTypecaster;
	}

	void setValue ( TypedValue		tv, 
	                Object		objectValue )
		throws	WattEvaluationException,
		        WMDocumentException
	{
		// The node's text, not the node, goes to the wrapped caster; for example, with a
		// string-to-long caster, the text "7" sets long 7.
		String stringValue = ( (Node) objectValue ).getText();
		nextTypecaster.setValue( tv, stringValue );
	}

	int getResultType()
	{
		return nextTypecaster.getResultType();
	}
}
