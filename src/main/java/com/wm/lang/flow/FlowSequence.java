/*
 * Runs child flow steps in order and decides after each one whether the sequence ends, based on
 * the exit-on mode and whether the step left an error. init snapshots the pipeline. Each later
 * invoke either ends the sequence or pushes the next child. Before the push it refreshes the
 * snapshot after a success, or clears the error and rolls the pipeline back to the snapshot after
 * a failure. The start and map flags stop the first call and a finished MAP step from counting as
 * a success.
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

public class FlowSequence extends FlowElement {

    public FlowSequence(Values val) {
        super(val);
        type = "SEQUENCE";
    }

    public FlowSequence(IData val) {
        super(val);
        type = "SEQUENCE";
    }
    
    /**
     * Exit-on codes; an unset exiton field is 0, so a sequence ends on failure unless configured
     * otherwise.
     */
    static final int FAILURE=0; 
    static final int SUCCESS=1;
    static final int DONE=2;
    
    /** KEY_SEQUENCE_EXITON */
    public static final String KEY_SEQUENCE_EXITON = "exit-on";            
    /** exitonOptions */
    public static final String[] exitonOptions = new String[] { "FAILURE", "SUCCESS", "DONE"};
    
    /** exiton */
    int exiton;
    /** My state */
    IData save_pipeline;
    /**
     * True from init until the first invoke, so SUCCESS mode cannot end the sequence before any
     * child has run.
     */
    boolean start;
    /**
     * True when the child just pushed is a MAP step, so its completion does not count as the
     * success that ends a SUCCESS sequence.
     */
    boolean map;
    
    
    /**
     * getProperties
     * 
     * @return NSRecord
     */
    public NSRecord getProperties() {
        NSRecord prop = super.getProperties();
        NSField exiton = new NSField(null, KEY_SEQUENCE_EXITON, 1, 0);
        exiton.setStringOptions(exitonOptions);
        prop.addField(exiton);
        return prop;
    }

    /**
     * getValues
     * 
     * @return Values
     */
    public Values getValues() {
        // Any code other than SUCCESS or DONE is written out as FAILURE.
        Object o[][] = new Object[][] { { KEY_SEQUENCE_EXITON, (exiton == SUCCESS ? VALUE_SUCCESS : (exiton == DONE ? VALUE_DONE : VALUE_FAILURE)) } };
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * setValues
     * 
     * @param Values
     */
    public void setValues(Values val) {
        if (val == null) return;
        super.setValues(val);
        try {
            String eo = val.getString(KEY_SEQUENCE_EXITON);
            // A missing key sets FAILURE, while an unrecognised string leaves the current mode
            // unchanged.
            if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) exiton=FAILURE;
            else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) exiton=SUCCESS;
            else if (eo.equalsIgnoreCase(VALUE_DONE)) exiton=DONE;
        } catch (Exception e) {
        	e.printStackTrace();
        }        
    }

    /**
     * Method getAsData.
     * @return IData
     */
    public IData getAsData() {
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IDataUtil.put(ic, KEY_SEQUENCE_EXITON, (exiton == SUCCESS ? VALUE_SUCCESS : (exiton == DONE ? VALUE_DONE : VALUE_FAILURE)) );
        ic.destroy();
        return val;
    }

    /**
     * Method setFromData.
     * @param val IData
     */
    public void setFromData(IData val) {
        if (val == null) return;
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        try {
            String eo = IDataUtil.getString(ic, KEY_SEQUENCE_EXITON);
            
            if (eo == null || eo.equalsIgnoreCase(VALUE_FAILURE)) exiton=FAILURE;
            else if (eo.equalsIgnoreCase(VALUE_SUCCESS)) exiton=SUCCESS;
            else if (eo.equalsIgnoreCase(VALUE_DONE)) exiton=DONE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ic.destroy();
    }

    
    /* state
     * 	save_pipeline = clone()
     *  start=1
     *  map=0
     *  exiton= 0,1,2
     * */ 
    
    static final String KEY_SEQUENCE_STATE_SAVEPIPELINE="savePipeline";
    static final String KEY_SEQUENCE_STATE_START="start";
    static final String KEY_SEQUENCE_STATE_MAP="map";
    
    static final String VALUE_SUCCESS="SUCCESS";
    static final String VALUE_FAILURE="FAILURE";
    static final String VALUE_DONE="DONE";
        
    /**
     * getStateValues
     * 
     * @return Values
     */
    public Values getStateValues() {
        Object o[][] = new Object[][] { { KEY_SEQUENCE_STATE_SAVEPIPELINE, (save_pipeline)}, 
        								{ KEY_SEQUENCE_STATE_START, String.valueOf(start)},
        								{ KEY_SEQUENCE_STATE_MAP, String.valueOf(map)},};
        // Stores the configuration from getValues beside the runtime flags, with start and map
        // written as "true" or "false" strings for getBoolean to read back.
        return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    /**
     * setStateValues
     * 
     * @param Values
     */
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
        save_pipeline = IDataUtil.clone(val.getValues(KEY_SEQUENCE_STATE_SAVEPIPELINE));
        start = val.getBoolean(KEY_SEQUENCE_STATE_START);
        map = val.getBoolean(KEY_SEQUENCE_STATE_MAP);
    }

     public void init(FlowState state) {
        // Taken before any child runs, so a failure in the first child rolls the pipeline back to
        // the sequence's input.
        save_pipeline = IDataUtil.clone(state.getPipeline());
        start = true;
    }

    public void invoke(FlowState state) {
        if (!FlowState.isRoot(this)) 			if (JournalLogger.isLogEnabled(8, Debug2.FAC_FLOWOP, 7)) JournalLogger.log(8, Debug2.FAC_FLOWOP, 7, getDebugLabel(), state.toString());


        boolean disabled = false;
        FlowElement fe = state.last();
        // A disabled last step is not counted as a success that could end a SUCCESS sequence.
        if (fe != null && !fe.isEnabled()) {
            disabled = true;
        } 

        // In DONE mode only the flow state's exit request ends the sequence early. For example, in
        // SUCCESS mode a failing first child is rolled back and the second child is pushed; if
        // that child succeeds, the next invoke ends the sequence.
        if (state.shouldExit(this) || 
            (state.getError() == null && exiton == SUCCESS && !start && !map && !disabled) ||
            (state.getError() != null && exiton == FAILURE)) {
                state.setDone(true);
                state.willExit();
        } else {
            // A pending error here means the mode tolerates it, so the error is dropped and the
            // pipeline is restored to its state before the failing child.
            if (state.getError() != null) {
                // override so refresh pipeline... 
                FlowExceptionHandler fex = state.getFlowExceptionHandler();
                if (fex != null)
                    fex.resetException();
                state.clearError();

                IData pipe = state.getPipeline();
                IDataCursor cursor = pipe.getCursor();
                // Empties the existing pipeline object through its cursor so the snapshot can be
                // appended into that same object.
                if (cursor.first()) {    
                    while(cursor.delete());
                }
                cursor.destroy();
                IDataUtil.append(save_pipeline, pipe);
            } else {
            	// save pipeline after every invocation 
                save_pipeline = IDataUtil.clone(state.getPipeline());
            }
                
            // When no child remains the sequence is done; otherwise map records whether the child
            // about to run is a MAP.
            if (state.pushNextNode() == null) {
                state.setDone(true);
            } else {
                map = state.current().type.equals("MAP");
            }
                
            // first one
            if (start) start = false;
        }
    }


}
