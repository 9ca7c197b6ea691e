/*
 * Evaluates only the children that follow a matching case. Each CaseToken child sets the current
 * match value. Later non-case children run if the switch key's value, as a string, equals that
 * match value, or if the case has no value and no earlier case has matched.
 */
package com.wm.util.template;

/**
 * Represents a switch structure, technically a "%switch KEY%"
 * encoding and the following set of "%case VALUE%" encoded statements.
 *
 */
public class SwitchToken extends TemplateToken 
{
	String name, match;
    boolean inMatch, matched;

	public SwitchToken(String args)
	{
		super(args);
	}

	public boolean processArg(String value, int index)
	{
		if (super.processArg(value, index)) return(true);
		name = value;
		return(true);
	}

	public void eval(Reporter r)
	{
		eval(r,null);
	}

	public void eval(Reporter r, String encoding)
	{
		// Reset on each eval because super.eval calls the overridden evalChild for each child in
		// order.
		inMatch = false;
        matched = false;
		match = null;
		super.eval(r,encoding);
	}

	public void evalChild(Reporter r, Object o, String encoding)
	{
		if (o instanceof CaseToken) {
			inMatch = true;
			match = ((CaseToken)o).getMatch();
			return;
		} 

		// Children before the first case never run.
		if (inMatch && getMatch(r, match)) 
			super.evalChild(r, o, encoding);
	}


	public boolean getMatch(Reporter r, String matchVal)
	{
		Object val = r.get(name);

        if (matchVal == null && matched == false)
            return true;

        // A match sets matched, which stops any later valueless case from running.
        if ((matchVal != null) && (val != null) && (matchVal.equals(val.toString())))
		{
            matched = true;
            return true;
        }

		return false;

	}

	public String getName()
	{
		return name;
	}
}
