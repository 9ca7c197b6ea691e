/*
 * Defines a flow step of type WAIT that holds an output path and a wait-for string and carries
 * both through its Values, IData, state and report forms. It has no children and its init does
 * nothing. When run, it logs if journal logging is enabled at that level, and otherwise only lets
 * the flow state resolve a pending exit that stops at this step.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowWait extends FlowElement
{
	public static final String KEY_WAIT_OUTPUT = "output";
	public static final String KEY_WAIT_WAITFOR = "wait-for";

    /**
     * Parsed form of the output path; the getters return null when nothing is held here.
     */
    MapWmPathInfo outputPath;
    String waitFor;

    public FlowWait(Values val)
    {
        super(val);
        type = "WAIT";
    }

    public NSRecord getProperties()
    {
	NSRecord params = super.getProperties();

	params.addField(new NSField(null, KEY_WAIT_OUTPUT, 1, 0));
	params.addField(new NSField(null, KEY_WAIT_WAITFOR, 1, 0));

	return params;
    }

    public String getWaitFor()
    {
        return waitFor;
    }
    
    public String getOutputPath()
    {
		return outputPath == null ? null : outputPath.getPathString();
    }

    public void setWaitFor(String waitString)
    {
        waitFor = waitString;
    }

    public boolean hasNodes()
    {
        return false;
    }

    public Values getValues()
    {
		String outputPathString = outputPath != null ? outputPath.getPathString() : null;
		Object o[][] = {
			{ KEY_WAIT_OUTPUT, outputPathString },
			{ KEY_WAIT_WAITFOR, waitFor }
		};

		// Both keys are always present in this form, even when their values are null.
		return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val)
    {
		super.setValues(val);

		outputPath = MapWmPathInfo.create (val.getString(KEY_WAIT_OUTPUT));
		waitFor = val.getString(KEY_WAIT_WAITFOR);
    }

    public IData getAsData()
    {
		String outputPathString = outputPath != null ? outputPath.getPathString() : null;
		IData val = super.getAsData();
		IDataCursor ic = val.getCursor();

        // Unlike getValues, the IData form writes a key only when its value is set.
        if (outputPathString != null)
            IDataUtil.put(ic, KEY_WAIT_OUTPUT, outputPathString);

		if (waitFor != null)
			IDataUtil.put(ic, KEY_WAIT_WAITFOR, waitFor);
			
		ic.destroy();
		return val;
    }

    public void setFromData(IData val)
    {
		super.setFromData(val);
		IDataCursor ic = val.getCursor();

		outputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_WAIT_OUTPUT));
		waitFor = IDataUtil.getString(ic, KEY_WAIT_WAITFOR);
		ic.destroy();
    }

    public Values getStateValues()
    {
        // State form is the base state with this step's own values laid over it.
        return super.getStateValues().copyFrom(getValues());
    }

    public void setStateValues(Values val)
    {
        super.setStateValues(val);
        setValues(val);
    }

    public void init(FlowState state)
    {
    }

    public void invoke(FlowState state)
    {
		if (JournalLogger.isLogEnabled(6, Debug2.FAC_FLOWOP, 7))
			JournalLogger.log(6, Debug2.FAC_FLOWOP, 7, getDebugLabel(), state.toString());
		// willExit runs only when the pending exit targets this step; with no exit, the wait does
		// nothing.
		if( state.shouldExit(this) )
		{
            state.willExit();
        }
    }

	public Values getReportable()
	{
		String outputPathString = outputPath != null ? outputPath.getPathString() : null;
        Object o[][] = {
            {KEY_WAIT_OUTPUT,outputPathString},
            {KEY_WAIT_WAITFOR,waitFor}
        };

        return super.getReportable().copyFrom(new Values(o));
	}

}
