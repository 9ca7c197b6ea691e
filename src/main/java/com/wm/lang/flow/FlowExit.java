/*
 * Implements the EXIT step of a flow, which stops the enclosing loop, the parent, the whole flow
 * or a named element, and ends it with a SUCCESS or FAILURE signal. Its settings are read by
 * setValues or setFromData and written back by getValues, getAsData and getReportable. When run,
 * invoke resolves the failure message against the pipeline and registers itself as the state's
 * exit. Each enclosing element is then passed to shouldExit to find where unwinding stops, and
 * getFailure turns a FAILURE signal into the exception to raise.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedExceptionInfo;
import com.wm.util.Values;

public class FlowExit extends FlowElementSimple {

    public static final String KEY_EXIT_FROM = "from";
    public static final String KEY_EXIT_SIGNAL = "signal";
    public static final String KEY_EXIT_FAILURE_MESSAGE = "failure-message";

    public static final String EXIT_SUCCESS = "SUCCESS";
    public static final String EXIT_FAILURE = "FAILURE";

    public static final String EXCEPTION_BUNDLE_BASE_NAME = 
        "com.wm.lang.flow.resources.FlowExceptionBundle";

    public static final String[] signalOptions = new String[]
        { EXIT_SUCCESS , EXIT_FAILURE };

    /**
     * These are indexes into signalOptions, so signalOptions[FAILURE] is "FAILURE"; FlowInvoke
     * builds its failing exits with that lookup.
     */
    static final int SUCCESS = 0;
    static final int FAILURE = 1;

    String from;
    int signal;
    String message;
    LocalizedExceptionInfo localInfo;
    /**
     * Holds the parsed variable references of the failure message; when it is non-null, invoke
     * rebuilds clonedMessage from the pipeline on every run.
     */
    Object[] msgSubList;
    String clonedMessage;
    /**
     * Set by shouldExit once the targeted scope is reached, and saved and restored with the
     * runtime state.
     */
    boolean done;

    public FlowExit(Values val) {
        super(val);
        type = "EXIT";
    }

    /**
     * Describes the editable settings. The from field offers three fixed choices and has user
     * editing turned on, so other values can be entered, which isExitLabel treats as element
     * names. Signal is limited to SUCCESS or FAILURE, and failure-message is free text.
     */
    public NSRecord getProperties() {
        NSRecord params = super.getProperties();
        // add "from" field
        NSField from = new NSField(null, FlowExit.KEY_EXIT_FROM, 1, 0);
	//Turn on editiablity of inspector screen's "from" field
	IData hints = from.getHints();
	// The hints record may be absent, so one is created before the editable flag is stored in it.
	if (hints == null) {
	    hints = IDataFactory.create();
	    from.setHints(hints);
	}
	IDataCursor ic = hints.getCursor();
	ic.insertAfter("field_usereditable", String.valueOf(true));
	ic.destroy();

        from.setStringOptions(new String[] {
	                                     "$parent",
	                                     "$loop",
	                                     "$flow"
	                                   });

        params.addField(from);
        NSField signal = new NSField(null, FlowExit.KEY_EXIT_SIGNAL, 1, 0);

	signal.setStringOptions(FlowExit.signalOptions);
        params.addField(signal);
        params.addField(new NSField(null, FlowExit.KEY_EXIT_FAILURE_MESSAGE, 1, 0));
        return params;
    }

    public boolean hasNodes() {
        return false;
    }

    public Values getValues() {
        Object[][] o = {{KEY_EXIT_FROM, from},
                        {KEY_EXIT_SIGNAL, (signal == FAILURE) ? EXIT_FAILURE : EXIT_SUCCESS},
                        {KEY_EXIT_FAILURE_MESSAGE, message}};
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val) {
        super.setValues(val);
        from = val.getNonEmptyString(KEY_EXIT_FROM);
        String ret = val.getString(KEY_EXIT_SIGNAL);
	// A missing signal counts as SUCCESS; a value other than success or failure, in any case,
	// leaves signal unchanged.
	if (ret == null || ret.equalsIgnoreCase("success")) {
	    signal = SUCCESS;
	} else if (ret.equalsIgnoreCase("failure")) {
	    signal = FAILURE;
	}
        message  = val.getString(KEY_EXIT_FAILURE_MESSAGE);

	// When processPath yields nothing to substitute, the message is kept verbatim as clonedMessage
	// for getFailure; otherwise invoke rebuilds it on each run.
	if (message != null) {
	    msgSubList = MapSet.processPath(MapSet.parseVars(message));
	    if (msgSubList == null) {
		clonedMessage = new String(message);
	    }
	}
    }

    public IData getAsData() {
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        if (from != null) {
            IDataUtil.put(ic, KEY_EXIT_FROM, from);
        }

        IDataUtil.put(ic, KEY_EXIT_SIGNAL, (signal == FAILURE) ? EXIT_FAILURE : EXIT_SUCCESS);

        if (message != null) {
            IDataUtil.put(ic, KEY_EXIT_FAILURE_MESSAGE, message);
        }
        ic.destroy();
        return result;
    }

    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        // Unlike setValues, this reads from with a plain getString.
        from = IDataUtil.getString(ic, KEY_EXIT_FROM);
        String ret = IDataUtil.getString(ic, KEY_EXIT_SIGNAL);
        if (ret == null || ret.equalsIgnoreCase("success")) {
	    signal = SUCCESS;
	} else if (ret.equalsIgnoreCase("failure")) {
	    signal = FAILURE;
	}
        message  = IDataUtil.getString (ic, KEY_EXIT_FAILURE_MESSAGE);
	if (message != null) {
	    msgSubList = MapSet.processPath(MapSet.parseVars(message));
	    if (msgSubList == null) {
		clonedMessage = new String(message);
	    }
	}
    }

    // runtime state properties
    static final String KEY_EXIT_STATE_DONE = "done";

    public Values getStateValues() {
        Object[][] o = {{KEY_EXIT_STATE_DONE, String.valueOf(done)}};
        // Layers the parent state, this step's settings and the done flag, so that setStateValues
        // can rebuild both configuration and progress.
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    public void setStateValues(Values val) {
        super.setStateValues(val);
	// Settings are reapplied from the same Values before done is read back.
	setValues(val);
        done = val.getBoolean(KEY_EXIT_STATE_DONE);
    }


    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(14, Debug2.FAC_FLOWOP, 7)) {
            JournalLogger.log(14, Debug2.FAC_FLOWOP, 7, name, state.toString());
        }
        // For a message containing variables, the text is rebuilt from the current pipeline so
        // that getFailure reports this run's values.
        if (msgSubList != null) {
            clonedMessage = MapSet.substituteVars(msgSubList, state.getPipeline());
        }
        // The state now carries this exit; marking it done stops the current sequence so that
        // enclosing elements can consult shouldExit.
        state.setExit(this);
	state.setDone(true);
    }

    boolean isExitFlow() {
        return ((from != null) && from.equals("$flow"));
    }

    boolean isExitParent() {
        return ((from != null) && from.equals("$parent"));
    }

    boolean isExitLoop() {
        // A missing from is treated as an exit from the nearest loop.
        return ((from == null) || from.equals("$loop"));
    }

    /**
     * Any from value other than the three keywords names the element to exit.
     */
    boolean isExitLabel() {
        return (!isExitFlow() && !isExitParent() && !isExitLoop());
    }

    public void setLocalizedExceptionInfo(String key, String sourceID, Object[] subs) {
	localInfo = new LocalizedExceptionInfo(EXCEPTION_BUNDLE_BASE_NAME, key, subs, getClass().getClassLoader());
    }

    public void setLocalizedExceptionInfo(String key, String sourceID, String sub) {
	this.setLocalizedExceptionInfo(key, sourceID, new Object [] {sub});
    }

    public com.wm.util.LocalizedExceptionInfo getLocalizedExceptionInfo() {
	return localInfo;
    }

    /**
     * Returns true for every non-null element, meaning the exit keeps propagating through it; done
     * marks the element where unwinding should stop. A $flow exit never sets done, so it reaches
     * the top. A $loop exit sets done only at a LOOP or RETRY element, a $parent exit at the first
     * element consulted, and a label at the element whose name equals from.
     */
    public boolean shouldExit(FlowElement current) {
        if (current == null ) {
            return false;
        }
        boolean loop =  (current.type.equals("LOOP") ||
			 current.type.equals("RETRY"));
        if (isExitFlow()) {
            return true;
        }
        else if (isExitLoop()) {
            if (loop) {
                done = true;
            }
        }
        else if (isExitParent()) {
            done = true;
        }
        else if ((current.getName() != null) && from.equals(current.getName())) {
            done = true;
        }
        return true;
    }

    /**
     * Returns null for SUCCESS. For FAILURE, localized info set through setLocalizedExceptionInfo
     * takes precedence over the message text.
     */
    public Exception getFailure() {
	if (signal == FAILURE) {
	    if (localInfo != null) {
		return new FlowException(localInfo);
	    } else {
		return new FlowException(clonedMessage);
	    }
	}
	return null;
    }

    public boolean isExitDone() {
        return done;
    }

    public Values getReportable() {
        Object[][] o = {{KEY_EXIT_FROM, from},
                        {KEY_EXIT_SIGNAL, (signal == FAILURE) ? EXIT_FAILURE : EXIT_SUCCESS},
                        {KEY_EXIT_FAILURE_MESSAGE, message}};
        return super.getReportable().copyFrom(new Values(o));

    }
}
