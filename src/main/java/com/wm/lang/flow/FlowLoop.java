/*
 * Runs a flow LOOP step. It finds an array at the in-array path and puts one element at a time at
 * that same path while the child nodes run. Whatever the children leave at the out-array path is
 * collected into a Vector and written back as a single typed array when the loop ends. invoke can
 * run more than once per loop: the first call, while pipeline_inarray is still null, does the
 * setup, and later calls skip it and only advance. The cursor fields (position, looplen, the
 * arrays and inarray_type) carry progress between calls and are saved and restored through
 * getStateValues and setStateValues.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.pluggable.WmIDataList;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * <code>FlowLoop</code> implements the flow specification
 * for the LOOP service
 */

public class FlowLoop extends FlowElement {

    public static final String KEY_LOOP_INARRAY = "in-array";
    public static final String KEY_LOOP_OUTARRAY = "out-array";
    public static final String KEY_LOOP_ITERATION = "$iteration";


    /**
     * Parsed authored paths, or null when the property is absent; the getters and serializers
     * below check for null before calling getPathString.
     */
    MapWmPathInfo inarray;
    MapWmPathInfo outarray;

    /**
     * Zero-based index of the element currently placed at the in-array path.
     */
    int position;
    /**
     * Element count of the input array; zero or less makes invoke finish without running any
     * iteration.
     */
    int looplen;
    /**
     * Null until setup has run, so it also acts as the "setup done" flag; holds the original input
     * array for the whole loop.
     */
    Object[] pipeline_inarray;
    /**
     * One entry per collected iteration; null when no out-array is configured or when the pipeline
     * value at that path is not an array.
     */
    Vector pipeline_outarray;
    /**
     * Out-array that was already in the pipeline before the loop; its entries seed each iteration
     * and fill gaps in the final result.
     */
    Object[] saved_outarray;
    /**
     * Component type of the input array, used as the fallback element type in stronglyType.
     */
    Class inarray_type;

    /**
     * Keys for runtime progress, as opposed to the authored keys declared above.
     */
    static final String KEY_LOOP_STATE_POSITION         = "position";
    static final String KEY_LOOP_STATE_LOOPLEN          = "looplen";
    static final String KEY_LOOP_STATE_INARRAY          = "inarray";
    static final String KEY_LOOP_STATE_OUTARRAY         = "outarray";
    static final String KEY_LOOP_STATE_SAVEDOUTARRAY    = "savedOutarray";
    static final String KEY_LOOP_STATE_INARRAYTYPE    = "inarrayType";

    /**
     * construct a new LOOP node from the specified values
     *
     */

    public FlowLoop(Values val)
    {
        super(val);
        type = "LOOP";
    }

    /**
     * answer the <code>NSRecord</code> describing this type of node
     */
    public NSRecord getProperties()
    {
        NSRecord rec = super.getProperties();
        // Adds the two path properties to the ones the superclass describes.
        rec.addField(new NSField(null, KEY_LOOP_INARRAY, 1, 0));
        rec.addField(new NSField(null, KEY_LOOP_OUTARRAY, 1, 0));
        return rec;
    }

    public String getInArray()
    {
        return (inarray == null) ? null : inarray.getPathString();
    }

    public String getOutArray()
    {
        return (outarray == null) ? null : outarray.getPathString();
    }

    public Values getValues()
    {
        String in = (inarray != null) ? (inarray.getPathString()) : null;
        String out = (outarray != null) ? (outarray.getPathString()) : null;
        Object[][] o = new Object[][] {
            {KEY_LOOP_INARRAY, in},
            {KEY_LOOP_OUTARRAY, out},
        };
        // The path strings are merged onto the superclass values, so both keys appear next to the
        // base properties.
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val)
    {
        super.setValues(val);
        // A missing key yields whatever create returns for a null string, which the null checks
        // elsewhere treat as absent.
        inarray = MapWmPathInfo.create(val.getString(KEY_LOOP_INARRAY));
        outarray = MapWmPathInfo.create(val.getString(KEY_LOOP_OUTARRAY));
    }

    public IData getAsData()
    {
        String in = (inarray != null) ? (inarray.getPathString()) : null;
        String out = (outarray != null) ? (outarray.getPathString()) : null;
        IData result = super.getAsData();
        IDataCursor ic = result.getCursor();
        // A path that is not set is left out entirely instead of being stored as a null entry.
        if (in != null)
            IDataUtil.put(ic, KEY_LOOP_INARRAY, in);
        if (out != null)
            IDataUtil.put(ic, KEY_LOOP_OUTARRAY, out);
        ic.destroy();
        return result;
    }

    public void setFromData(IData val)
    {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        inarray = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_LOOP_INARRAY));
        outarray = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_LOOP_OUTARRAY));
        ic.destroy();
    }

    /**
     * Returns a Values representation of the authored and runtime state
     * information for this node.
     * @return Values representation of the node state
     */
    public Values getStateValues()
    {
    // Numbers are stored as strings and parsed back with getInt; inarray_type must already be set
    // by setup, because getName is called on it.
    Object[][] o = new Object[][] {
        {KEY_LOOP_STATE_POSITION, String.valueOf(position)},
        {KEY_LOOP_STATE_LOOPLEN, String.valueOf(looplen)},
        {KEY_LOOP_STATE_INARRAY, pipeline_inarray},
        {KEY_LOOP_STATE_OUTARRAY, pipeline_outarray},
        {KEY_LOOP_STATE_SAVEDOUTARRAY, saved_outarray},
        {KEY_LOOP_STATE_INARRAYTYPE, inarray_type.getName()}
    };
    // Layers superclass state, then the authored paths, then loop progress, so a single Values can
    // rebuild the node in the middle of a loop.
    return super.getStateValues().copyFrom(getValues()).copyFrom(new Values(o));
    }

    public void setStateValues(Values val)
    {
        super.setStateValues(val);

        // Restores the paths first, because later iterations need inarray and outarray.
        setValues(val);  // all the standard stuff

        try {
            // Fields are read in order; if any read or Class.forName fails, the trace is printed
            // and the fields not yet reached keep their earlier values.
            position = val.getInt(KEY_LOOP_STATE_POSITION);
            looplen = val.getInt(KEY_LOOP_STATE_LOOPLEN);
            pipeline_inarray = (Object[])val.get(KEY_LOOP_STATE_INARRAY);
            pipeline_outarray = (Vector)val.get(KEY_LOOP_STATE_OUTARRAY);
            saved_outarray = (Object[])val.get(KEY_LOOP_STATE_SAVEDOUTARRAY);
            inarray_type = Class.forName(val.getString(KEY_LOOP_STATE_INARRAYTYPE));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // initialize
    public void init(FlowState state)
    {
        // Clearing pipeline_inarray makes the next invoke run setup again from element 0.
        position = 0;
        looplen = 0;
        pipeline_inarray = null;
        pipeline_outarray = null;
    }

    public void invoke(FlowState state)
    {
        if (JournalLogger.isLogEnabled(6, Debug2.FAC_FLOWOP, 7)) {
            JournalLogger.log(6, Debug2.FAC_FLOWOP, 7, getDebugLabel(), state.toString());
        }

        IData pipeline = state.getPipeline();

        //body
        WmIDataList[] findTable = null;
        // Setup block; it runs only on the first invoke of a loop.
        if (pipeline_inarray == null) {
            // no pipeline inarray yet

            if (inarray == null) {
                // With no in-array configured, the flow exits with the second signal option and a
                // localized message that names this step.
                FlowExit exit = new FlowExit(new Values(new Object[][] {{"from", "$flow"}, {"signal", FlowExit.signalOptions[1]}}));
                exit.setLocalizedExceptionInfo(FlowExceptionBundle.NO_PROP_IN_ARRAY, "", getVerboseName(state.getLocale()));
                state.setExit(exit);
                state.setDone(true);
                return;
            }

            // A missing value or a non-array value ends the step at once, without iterating and
            // without touching the out-array.
            Object o = IDataWmPathProcessor.getNode(pipeline, inarray.getPathItems());
            if ((o == null) || (!o.getClass().isArray())) {
                // end of loop condition #1
                state.setDone(true);
                return;
            } else {
                pipeline_inarray = (Object[])o;
                // end of loop condition #2
                looplen = pipeline_inarray.length;
                // Recorded here so an output array with mixed element classes can still be typed
                // later.
                inarray_type = pipeline_inarray.getClass().getComponentType();

                if (inarray_type == null) {
                    if (JournalLogger.isLogEnabled(10, Debug2.FAC_FLOWOP, 7)) {
                        JournalLogger.log(10, Debug2.FAC_FLOWOP, 7, getName(), inarray.getPathDisplayString());
                    }
                    looplen = -1;
                }
            }

            if (outarray != null) {
                // Table structures along the out-array path are captured before that path is
                // changed; recoverTable restores them at the end of this same call.
                findTable = TableUtil.findTable(pipeline, outarray.getPathItems());
                // if out-array is NOT initialized, then assume caller wants completly open array
                Object op = IDataWmPathProcessor.getNode(pipeline, outarray.getPathItems());
                // An existing array is saved and blanked, and collection starts fresh; an absent
                // value starts fresh collection; a non-array value leaves pipeline_outarray null,
                // so nothing is collected.
                if (op != null) {
                    if (op.getClass().isArray()) {
                        // if out-array is NOT the same length, then warn...
                        if (((Object[])op).length != pipeline_inarray.length) {
                            if (JournalLogger.isLogEnabled(15, Debug2.FAC_FLOWOP, 7)) {
                                JournalLogger.log(15, Debug2.FAC_FLOWOP, 7, getDebugLabel(), state.toString());
                            }
                        }
                        saved_outarray = (Object[])op;
                        pipeline_outarray = new Vector();
                        // blank out the value temporarily
                        IDataWmPathProcessor.putNode(pipeline, null, outarray.getPathItems());
                    }
                }
                else {
                    pipeline_outarray = new Vector();
                }
            }

            // Places element 0 (and saved entry 0, if there is one) before the first pass; it is
            // skipped for an empty array.
            if (looplen > 0)
                setNextInitValues(pipeline);
        }  // ends checking for pipeline_inarray == null

        // An exit requested for this node ends the loop without collecting the current iteration's
        // output.
        if (state.shouldExit(this)) {
            exit(state, pipeline, false);
            state.willExit();
        } else if (looplen <= 0) {
            if (pipeline_outarray != null && saved_outarray != null) {
                IDataWmPathProcessor.putNode(pipeline, saved_outarray, outarray.getPathItems());
            }
            state.setDone(true);
            return;
        } else {
            // set $iteration variable
            IDataCursor cursor = pipeline.getCursor();
            // $iteration is one-based: position 0 is published as "1".
            if (cursor.first(KEY_LOOP_ITERATION)) {
                cursor.setValue(String.valueOf(position+1));
            }
            else {
                cursor.insertAfter(KEY_LOOP_ITERATION,String.valueOf(position+1));
            }
            cursor.destroy();
            // end setting $iteration variable

            // see if the iteration caused exception
            if (state.getError() != null) {
                // exit on iteration exception
                exit(state, pipeline, false);
                state.willExit();
                return;
            } else {
                // When pushNextNode returns null, the loop either finishes or advances. For
                // looplen 3 at position 2, the test 3 >= 3 ends the loop and collects the last
                // output.
                if (state.pushNextNode() == null) {  // push the next node
                    if (position+1 >= looplen) {
                        exit(state, pipeline, true);
                    } else { // nextIteration
                        nextIteration(state, pipeline, true);
                    }
                }
            }
        }
        // recover WmPathArray into pipeline
        if (findTable != null && findTable.length > 0) {
            // findTable is local, so this restore happens only on the setup call.
            TableUtil.recoverTable(pipeline, outarray.getPathItems(), findTable);
        }
    }

    /**
     * Collects the current output if asked, puts the whole input array back in place of the single
     * element, writes the typed out-array, removes $iteration and marks the step done.
     */
    private void exit(FlowState state, IData pipeline, boolean updateOutArray)
    {
        // gather up the outarray if one was created.
        if (pipeline_outarray != null && updateOutArray) {
            updateOutArray(pipeline);
        }
        // put pipeline_inarray into pipeline
        if (pipeline_inarray != null) {
            IDataWmPathProcessor.putNode(pipeline, pipeline_inarray, inarray.getPathItems()); // push inarray back into pipeline while leaving modifications
        }

        if (pipeline_outarray != null) {
            // The collected entries are merged with the saved out-array and turned into one
            // homogeneous array.
            IDataWmPathProcessor.putNode(pipeline, stronglyType(pipeline_outarray,saved_outarray,inarray_type), outarray.getPathItems()); // put pipeline_outarray into pipeline
        }
        // delete iteration variables
        IDataCursor cursor = pipeline.getCursor();
        if (cursor.first(KEY_LOOP_ITERATION)) {
            cursor.delete();
        }
        cursor.destroy();

        state.setDone(true);
    }

    /**
     * Collects this iteration's output, moves to the next element, republishes $iteration
     * (position 1 becomes "2") and restarts at child node 0.
     */
    private void nextIteration(FlowState state, IData pipeline, boolean updateOutArray)
    {
        // gather up the outarray if one was created.
        if (pipeline_outarray != null && updateOutArray) {
            updateOutArray(pipeline);
        }
        position++;
        // set $iteration variable
        IDataCursor cursor = pipeline.getCursor();
        if (cursor.first(KEY_LOOP_ITERATION)) {
            cursor.setValue(String.valueOf(position+1));
        }
        else {
            cursor.insertAfter(KEY_LOOP_ITERATION,String.valueOf(position+1));
        }
        cursor.destroy();
        // end setting $iteration variable
        setNextInitValues(pipeline);

        state.setNextNode(0);
    }

    private void updateOutArray(IData pipeline)
    {
        // A clone of the value, possibly null, is appended, so Vector index i always matches
        // iteration i.
        Object o = IDataWmPathProcessor.getNode(pipeline, outarray.getPathItems());
        pipeline_outarray.addElement(MapUtil.cloneData(o));

        if (o != null) {
            // The path is cleared so the next iteration does not inherit this output unless a
            // saved entry replaces it.
            IDataWmPathProcessor.putNode(pipeline, null, outarray.getPathItems()); // blank out the value temporarily
        }
    }

    private void setNextInitValues(IData pipeline)
    {
        // position must be below looplen; invoke and nextIteration only call this after checking.
        IDataWmPathProcessor.putNode(pipeline, pipeline_inarray[position], inarray.getPathItems());

        // Only positions covered by the saved out-array are seeded; beyond its length the
        // out-array path stays as it was cleared.
        if (saved_outarray != null && position < saved_outarray.length) {
            IDataWmPathProcessor.putNode(pipeline, saved_outarray[position], outarray.getPathItems());
        }
    }


    /**
     * attempt to strongly type (to have a homogeneous array) the resulting
     * output array.
     */
    static private Object stronglyType(Vector outarray, Object[] saved, Class defaultType)
    {
        // When collected count is at most the saved length, the saved array is filled in place. A
        // collected entry replaces a saved one only if it is non-null and the saved slot is null
        // or of the same class: saved [A,B,C] and collected [X,null] give [X,B,C]. Otherwise a new
        // array of the collected entries is made, with nulls filled from saved: collected
        // [X,null,Z] and saved [S0,S1] give [X,S1,Z].
        if (outarray == null) {
            return null;
        }

        Object[] collect = null;
        int len;
        if (saved != null) {
            // The original saved out-array was at least as big as
            // the accumulated ones

            if (outarray.size() <= saved.length) {
                collect = saved;
                // Therefore just save the written ones
                len = outarray.size();
                for (int i = 0; i<len; i++) {
                    Object o = outarray.elementAt(i);
                    // if entry had a value AND it COULD have come from same place...
                    if ((o != null) && (collect[i] == null || o.getClass() == collect[i].getClass())) {
                        collect[i] = outarray.elementAt(i);
                    }
                }
            } else {
                // More entries iterated than the saved array
                len = outarray.size();
                collect = new Object[len];
                outarray.copyInto(collect);
                // Therefore just save the original data, in case there
                // were unwritten fields
                len = saved.length;
                for (int i = 0; i<len; i++) {
                    if (collect[i] == null) {
                        collect[i] = saved[i];
                    }
                }

            }

        } else {
            collect = new Object[outarray.size()];
            outarray.copyInto(collect);
        }

        // type ends as the single class shared by all non-null elements, or null when they differ
        // or all are null. isIData stays true only if every non-null element is an IData.
        Class type = null;
        boolean isIData = true;
        len = collect.length;
        // The scan stops at the second distinct class, leaving type null; isIData is then
        // completed over the remaining elements.
        for (int i=0; i<len; i++) {
            Object o = collect[i];
            if (o != null) {
                Class c = o.getClass();
                if (c != null) {
                    if (type == null) {
                        // just assign it the first time and mark we need to check it out
                        type = c;
                    } else if (type != c) {
                        // we found two different types
                        type = null;
                        for (int k = i; k < len && isIData; k++) {
                            isIData = collect[k] == null || collect[k] instanceof IData;
                        }
                        break;
                    }
                }
                if (isIData) {
                    isIData = o instanceof IData;
                }
            }
        }

        Object result = null;
        // Mixed classes that are all IData become an IData[]; an all-null or empty collection also
        // takes this branch, because type is null and isIData is still true.
        if (type == null && isIData) {
            // no single common class, but every element is an IData
            result = new IData[len];

        } else {
            // Mixed classes that are not all IData fall back to the input array's component type.
            if (type == null) {
                type = defaultType;
            }

            result = Array.newInstance(type, len);
        }

        for (int j=0; j<len; j++) {
            Array.set(result, j, collect[j]);
        }

        return result;
    }

    public Values getReportable()
    {
        String in = (inarray != null) ? (inarray.getPathString()) : null;
        String out = (outarray != null) ? (outarray.getPathString()) : null;
        Object[][] o = new Object[][] {
            {KEY_LOOP_INARRAY, in},
            {KEY_LOOP_OUTARRAY, out},
        };
        // Reports the two authored paths alongside the superclass values.
        return super.getReportable().copyFrom(new Values(o));
    }
}
