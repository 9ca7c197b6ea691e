package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

class CastIDataNodeToString extends Typecaster
{
	Typecaster			nextTypecaster;
	/**
	 * Converts each incoming node to its text; the constructor sets it and nothing here changes
	 * it.
	 */
	IDataModel			model;

	CastIDataNodeToString ( Typecaster	nextTypecaster, IDataModel	model )
	{
		this.nextTypecaster = nextTypecaster;
		this.model = model;
	}

	void setValue ( TypedValue tv, Object objectValue )
		throws	WattEvaluationException,
		        WMDocumentException
	{
		// The model reads the node's text, and the resulting string goes on to the wrapped caster,
		// which also reports the result type.
		String stringValue = model.getNodeText( objectValue );
		nextTypecaster.setValue( tv, stringValue );
	}

	int getResultType()
	{
		return nextTypecaster.getResultType();
	}
}
