/*
 * Base for flow nodes whose property record holds only a comment and a label, and which write a
 * fixed set of display fields to Values; the state accessors simply defer to FlowElement.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Values;

/******************************************************************************
 *	This is a simple flow node.
 *	@see FlowElement
 ******************************************************************************/

public abstract class FlowElementSimple
  extends FlowElement
{
	public FlowElementSimple(Values val)
	{
		super(val);
	}

	/*************************************************************************
	 *	Gets the properties (as an NSRecord) for this FlowElement
	 ************************************************************************/

	public NSRecord getProperties()
	{
		// Builds a new record rather than extending the superclass properties, so only the two
		// fields added here appear.
		NSRecord	params = new NSRecord(null);

		params.addField(new NSField(null, "comment", 1, 0));

		final NSField label=new NSField(null, "label", 1, 0);
		IData hints = label.getHints();
		// A fresh field may have no hints, so an empty IData is created and attached before the
		// editable flag is written into it.
		if(hints==null) {
			hints = IDataFactory.create();
			label.setHints(hints);
		}
		final IDataCursor ic = hints.getCursor();
		ic.insertAfter("field_usereditable",String.valueOf(true)); 
		ic.destroy();
		// The label is offered $default and $null as choices while staying user-editable.
		label.setStringOptions(new String[]{"$default","$null"});
		params.addField(label);
		return params;
	}

	/*************************************************************************
	 *	Gets the values (as a Vector of name=value mappings)
	 ************************************************************************/

	public Values getValues()
	{
		// Flags and coordinates become null when false or zero, so xPos 0 gives a null x-pos entry
		// and disabled true gives the string "true".
		Object[][]	o = {
			{ "comment", comment },
			{ "type", getFlowType() },
			{ "label", getName() },
			{ "disabled", disabled ? "true" : null },
			{ "invisible", invisible ? "true" : null },
			{ "x-pos", xPos != 0 ? String.valueOf(xPos) : null },
			{ "y-pos", yPos != 0 ? String.valueOf(yPos) : null },
			{ "x-tail", xTail != 0 ? String.valueOf(xTail) : null },
			{ "y-tail", yTail != 0 ? String.valueOf(yTail) : null }
		};

		// Unlike getProperties in FlowBranch, no superclass values are merged in; only these nine
		// keys are returned.
		return new Values(o);
	}

	/*************************************************************************
	 *	Sets the properties
	 ************************************************************************/

	public void setValues(Values val)
	{
		super.setValues(val);
	}

	/*************************************************************************
	 *	Gets the per-entity-per-instance state that is mutable during invoke.
	 ************************************************************************/

	public Values getStateValues()
	{
		return super.getStateValues();
	}

	/*************************************************************************
	 *	Sets the per-entity-per-instance state that is mutable during invoke.
	 ************************************************************************/

	public void setStateValues(Values val)
	{
		super.setStateValues(val);
	}
}
