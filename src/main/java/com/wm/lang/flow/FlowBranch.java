package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/***************************************************************************
 *	A FlowBranch represents the service level IF/SWITCH/OPTION statement.
 *
 *	This element has a differing behaviour based on whether it's set
 *	using the isCondition method.  If isCondition is false, the behaviour
 *	of the service node is the same as the commonly-used switch().  If
 *	isCondition is set, then all FlowBranchCases are evaluated as boolean
 *	expressions against the pipeline and the first one that evaluates to
 *	true gets executed (the default branch case is only invoked if none
 *	of them match).  In both cases, a default branch can be used to lead
 *	a single execution path wherein none of the values matched anything.
 ***************************************************************************/

public class FlowBranch
  extends FlowElement
{
	public final static String KEY_BRANCH_SWITCH="switch";

	/**
	 * Negative values mean no case runs; the selected branch index is always 0 or more.
	 */
	final static int	BRANCH_NONE=-1; // model the control breaks
	/**
	 * Reset value between runs, meaning selection has not happened yet for this visit.
	 */
	final static int	BRANCH_UNSELECTED=-2;

	MapWmPathInfo	keyPath;
	int				selectedBranch;

	final static String KEY_BRANCH_STATE_SELECTED="selectedBranch";
	final static String LOGSTRING_NULL="<<NULL>>";

	/***********************************************************************
	 *	Generate a branch element from the given values.  Note
	 *	that the branch has no subnodes and must be invoked by the invoker.
	 ***********************************************************************/

	public FlowBranch(Values val)
	{
		super(val);
		type = "BRANCH";
	}

	/***********************************************************************
	 *	Get the properties for this object.  The flow nodes (FlowBranchCase's)
	 *	are not necessarily considered properties in this element.
	 ***********************************************************************/

	public NSRecord getProperties()
	{
		NSRecord	prop = super.getProperties();

		// evaluate-labels is offered as a user-editable string choosing between false and true.
		final NSField cond = new NSField(null, "evaluate-labels", 1, 0);
		IData hints = cond.getHints();
		if(hints==null) {
			hints = IDataFactory.create();
			cond.setHints(hints);
		} 
		final IDataCursor ic = hints.getCursor();
		ic.insertAfter("field_usereditable",String.valueOf(true));
		ic.destroy();
		cond.setStringOptions(new String[] {"false", "true"});
		prop.addField(new NSField(null, KEY_BRANCH_SWITCH, 1, 0));
		prop.addField(cond);
		return prop;
	}

	/***********************************************************************
	 *	Get the properties and stored info is IData
	 *	field=value representation
	 ***********************************************************************/

	public IData getAsData()
	{
		String	key=(keyPath == null) ? null : keyPath.getPathString();

		IData	result = super.getAsData();

		if (key != null)
		{
			IDataCursor	ic = result.getCursor();
			IDataUtil.put(ic, KEY_BRANCH_SWITCH, key);
			ic.destroy();
		}

		return result;
	}

	/***********************************************************************
	 *	Set the properties and stored info from IData
	 *	field=value representation
	 ***********************************************************************/

	public void setFromData(IData val)
	{
		super.setFromData(val);

		IDataCursor	ic = val.getCursor();
		try
		{
			String	key = IDataUtil.getString(ic, KEY_BRANCH_SWITCH);
			// A missing key gives a null path, which selectBranch later rejects unless labels are
			// evaluated as conditions.
			keyPath = MapWmPathInfo.create(key);
		}
		catch(Exception ex)
		{
			JournalLogger.logDebugPlus(3, 4, Debug2.FAC_FLOWOP,
				getDebugLabel(), ex.toString());
			ex.printStackTrace();
		}
		finally
		{
			ic.destroy();
		}
	}

	/***********************************************************************
	 *	Get the properties and stored info is Values
	 *	field=value representation
	 ***********************************************************************/

	public Values getValues()
	{
		String	key=(keyPath == null) ? null : keyPath.getPathString();

		Object[][]o = {
			{KEY_BRANCH_SWITCH, key }
		};

		return super.getValues().copyFrom(new Values(o));
	}

	/***********************************************************************
	 *	Set the properties and stored info from Values
	 *	field=value representation
 	 ***********************************************************************/

	public void setValues(Values val)
	{
		super.setValues(val);

		try
		{
			String	key = val.getNonEmptyString(KEY_BRANCH_SWITCH);
			keyPath = MapWmPathInfo.create(key);
		}
		catch(Exception ex)
		{
			JournalLogger.logDebugPlus(3, 4, Debug2.FAC_FLOWOP,
				getDebugLabel(), ex.toString());
			ex.printStackTrace();
		}
	}

	/***********************************************************************
	 *	Get the stored info is Values
	 *	field=value representation
 	 ***********************************************************************/

	public Values getStateValues()
	{
		Object[][]o = {
			{KEY_BRANCH_STATE_SELECTED, String.valueOf(selectedBranch) }
		};

		// State values carry the switch path and the selected index, so a restored state knows
		// which case was chosen.
		return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
	}

	/***********************************************************************
	 *	Set the stored info is Values
	 *	field=value representation
 	 ***********************************************************************/

	public void setStateValues(Values val)
	{
		super.setStateValues(val);
		setValues(val);
		selectedBranch = val.getInt(KEY_BRANCH_STATE_SELECTED);
	}

	/***********************************************************************
	 *	Initialize the state object (method in FlowElement)
	 ***********************************************************************/

	public void init(FlowState state)
	{
		selectedBranch = BRANCH_UNSELECTED;
	}

	/***********************************************************************
	 *	Invoke the Branch node in the state object context.
	 ***********************************************************************/

	public void invoke(FlowState state)
	{
		if (JournalLogger.isLogEnabled(4, Debug2.FAC_FLOWOP, 7))
		{
			JournalLogger.log(4, Debug2.FAC_FLOWOP, 8, getDebugLabel(), state.toString());
		}

		if (state.shouldExit(this))
		{
			state.setDone(true);
			state.willExit();
			return;
		}

		// invoke runs twice per branch: the first visit picks and pushes a case, and the second,
		// after that case returns, resets and finishes.
		if (selectedBranch == BRANCH_UNSELECTED)
		{
			selectedBranch = selectBranch(state);

			if (selectedBranch >= 0)
			{
				state.setNextNode(selectedBranch);

				// A null from pushNextNode means the chosen case could not be entered, so the
				// branch ends at once.
				if (state.pushNextNode() == null)
				{
					state.setDone(true);
				}
			}
			else
			{
				state.setDone(true);
			}
		}
		else
		{
			selectedBranch = BRANCH_UNSELECTED;
			state.setDone(true);
		}
	}

	int selectBranch(FlowState state)
	{
		int		def = BRANCH_NONE;
		int		found = BRANCH_NONE;

		// A switch needs a key path and condition mode must not have one; each wrong setup exits
		// with a failure signal instead of choosing a case.
		if ((keyPath == null) && !isCondition())
		{
			FlowExit	exit = new FlowExit(new Values(new Object[][] {
				{ "from", "$flow" },
				{ "signal", FlowExit.signalOptions[1] }
			}));

			exit.setLocalizedExceptionInfo(FlowExceptionBundle.NO_PROP_SWITCH, "", getVerboseName(state.getLocale()));

			state.setExit(exit);
			return BRANCH_NONE;
		}

		if ((keyPath != null) && isCondition())
		{
			FlowExit	exit = new FlowExit(new Values(new Object[][] {
				{ "from", "$flow" },
				{ "signal", FlowExit.signalOptions[1] }
			}));

			exit.setLocalizedExceptionInfo(FlowExceptionBundle.INVALID_SWITCH_LABEL, "", getVerboseName());

			state.setExit(exit);
			return BRANCH_NONE;
		}

		Object keyVal;
		if (isCondition())
		{
			// In condition mode every case label is evaluated against the whole pipeline instead
			// of one value.
			keyVal = state.getPipeline();
		}
		else
		{
			keyVal = IDataWmPathProcessor.getNode(state.getPipeline(),keyPath.getPathItems());
		}

		FlowElement[]	node = getNodes();

		if (node == null)
		{
			return BRANCH_NONE;
		}

		for (int i=0; i<node.length; i++)
		{
			if (!node[i].isEnabled())
			{
				continue;
			}

			// Only the first enabled default case is kept as the fallback; later defaults are
			// matched like normal cases.
			if ((def < 0) && node[i].isDefault())
			{
				def = i;
			}
			else
			{
				if (node[i].matches(keyVal, isCondition()))
				{
					found = i;
					break;
				}
			}
		}

		// When nothing matches and there is no default, BRANCH_NONE is returned and only a log
		// entry records it.
		if (found < 0)
		{
			found = def;

			if (found < 0)
			{
				if (isCondition())
				{
					if (JournalLogger.isLogEnabled(18, Debug2.FAC_FLOWOP, 7))
					{
						JournalLogger.log(18, Debug2.FAC_FLOWOP, 7,
							super.getVerboseName());
					}

				}
				else
				{
					if (JournalLogger.isLogEnabled(1, Debug2.FAC_FLOWOP, 7))
					{
						Object[] o = new Object[3];
						o[0] = super.getVerboseName();
						o[1] = keyVal == null ? "<<NULL>>" : keyVal.toString();
						o[2] = keyPath == null ? null : keyPath.getPathString();
						
						JournalLogger.log(1, Debug2.FAC_FLOWOP, 7, o);
					}
				}
			}
			else
			{
				if (isCondition())
				{
					if (JournalLogger.isLogEnabled(19, Debug2.FAC_FLOWOP, 7))
					{
						Object[] o = new Object[3];
						o[0] = super.getName();
						o[1] = getVerboseName().toString();
						o[2] = node[found].getVerboseName();

						JournalLogger.log(19, Debug2.FAC_FLOWOP, 7, o);
					}
				}
				else
				{
					if (JournalLogger.isLogEnabled(2, Debug2.FAC_FLOWOP, 7))
					{
						String debugLabel = keyVal == null ? "<<NULL>>" : keyVal.toString();
						Object[] o = new Object[3];
						o[0] = super.getName();
						o[1] = debugLabel;
						o[2] = node[found].getVerboseName();
					
						JournalLogger.log(2, Debug2.FAC_FLOWOP, 7, o);
					}
				}
			}
		}
		else
		{
			if (JournalLogger.isLogEnabled(3, Debug2.FAC_FLOWOP, 7))
			{
				String	debugLabel=null;
				if (isCondition())
				{
					debugLabel = node[found].getVerboseName();
				}
				else
				{
					debugLabel = keyVal == null ? "<<NULL>>" : keyVal.toString();
				}

				JournalLogger.log(3, Debug2.FAC_FLOWOP, 7,
					super.getName(), debugLabel.toString());
			}
		}

		return found;
	}

	/***********************************************************************
	 *	Get the reportable values of this element
	 ***********************************************************************/

	public Values getReportable()
	{
		String	key=(keyPath == null) ? null : keyPath.getPathString();

		Object[][]o = {
			{KEY_BRANCH_SWITCH, key }
		};

		return super.getReportable().copyFrom(new Values(o));
	}
}
