/*
 * Describes a step that names a service along with pipeline paths for its input and for a flow id.
 * It carries these through the property, Values, IData, state and report forms. The paths are held
 * as MapWmPathInfo objects and written back out as path strings, and the service is held as an
 * NSName. invoke starts nothing itself: it logs and ends only when the flow state asks this
 * element to exit. The step reports no child nodes.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.Namespace;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

public class FlowSpawn extends FlowElement {
    /** KEY_SPAWN_INPUT */
    public static final String KEY_SPAWN_INPUT = "input";
    /** KEY_SPAWN_FLOWID */
    public static final String KEY_SPAWN_FLOWID = "flowId";
    /** KEY_SPAWN_SERVICE */
    public static final String KEY_SPAWN_SERVICE = "service";
        
    /**
     * Built from the input key by setValues or setFromData; when it is null the path getters and
     * serialized forms give null.
     */
    MapWmPathInfo inputPath;
    MapWmPathInfo flowIdPath;
    NSName service;
    
    
    /**
     * FlowSpawn
     * @param val Values
     */
    public FlowSpawn(Values val) {
        super(val);
        type = "SPAWN";
    }
    
    /**
     * getProperties
     * @return NSRecord
     */
    public NSRecord getProperties() {
        NSRecord params = super.getProperties();
        params.addField(new NSField(null, KEY_SPAWN_INPUT, 1, 0));
        params.addField(new NSField(null, KEY_SPAWN_FLOWID, 1, 0));
        params.addField(new NSField(null, KEY_SPAWN_SERVICE, 1, 0));
        return params;
    }
    
    /* (non-Javadoc)
     * @see com.wm.lang.flow.FlowElement#hasNodes()
     */
    public boolean hasNodes() {
        // No child nodes, so the flow never descends into this step.
        return false;
    }

    
    public NSName getService() { return service; }
    /**
     * Looks the name up in the given namespace and returns the node only if it is a service; a
     * missing node or any other node type gives null.
     */
    public NSService getService(Namespace ns, NSName name) {
        NSNode svc=ns.getNode(name);
        if (svc != null && svc.getNodeTypeObj().equals(NSService.TYPE))
            return (NSService)svc;
        return null;
    }
    
    
    public String getInputPath() { return (inputPath == null ? null : inputPath.getPathString()); }
    public String getFlowIdPath() { return (flowIdPath == null ? null : flowIdPath.getPathString()); }
    public void setService(NSName service) { this.service = service; }
    
    /**
     * A null path or service is stored as a null value under its key.
     */
    public Values getValues() {
        String inputPathString = (inputPath != null ? inputPath.getPathString() : null);
        String flowIdPathString = (flowIdPath != null ? flowIdPath.getPathString() : null);
        Object o[][] = new Object[][] {
                { KEY_SPAWN_INPUT, inputPathString }, 
                { KEY_SPAWN_FLOWID, flowIdPathString }, 
                { KEY_SPAWN_SERVICE, (service != null ? service.toString() : null) }, 
        };
        return super.getValues().copyFrom(new Values(o));
    }

    public void setValues(Values val) {
        super.setValues(val);
        // Each call replaces all three fields from whatever the keys hold, including absent keys.
        inputPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(val.getString(KEY_SPAWN_FLOWID));
        service = NSName.create(val.getString(KEY_SPAWN_SERVICE));
    }

    public IData getAsData() {
        String inputPathString = (inputPath != null ? inputPath.getPathString() : null);
        String flowIdPathString = (flowIdPath != null ? flowIdPath.getPathString() : null);
        IData val = super.getAsData();
        IDataCursor ic = val.getCursor();
        IDataUtil.put(ic, KEY_SPAWN_INPUT, inputPathString);
        IDataUtil.put(ic, KEY_SPAWN_FLOWID, flowIdPathString);
        IDataUtil.put(ic, KEY_SPAWN_SERVICE, (service != null ? service.toString() : null));
        ic.destroy();
        return val;
    }
   /**
     * setFromData
     * @param val IData
     */
    public void setFromData(IData val) {
        super.setFromData(val);
        IDataCursor ic = val.getCursor();
        inputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_SPAWN_INPUT));
        flowIdPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_SPAWN_FLOWID));
        service = NSName.create(IDataUtil.getString(ic, KEY_SPAWN_SERVICE));
        ic.destroy();
    }
    
    /**
     * getStateValues
     * 
     * @return Values
     */
    public Values getStateValues() {
        // State consists only of the configuration, because the step keeps no runtime data;
        // setStateValues restores it through setValues.
        return super.getStateValues().copyFrom(getValues());
    }

    /**
     * setStateValues
     * 
     * @param Values
     */
    public void setStateValues(Values val) {
        super.setStateValues(val);
        setValues(val);
    }    
    
    /**
     * Nothing to prepare, since invoke keeps no state between calls.
     */
    public void init(FlowState state) {
    }

    public void invoke(FlowState state) {
        if (JournalLogger.isLogEnabled(6, Debug2.FAC_FLOWOP, 7)) JournalLogger.log(6, Debug2.FAC_FLOWOP, 7, getDebugLabel(), state.toString());
        // Only a requested exit is acted on; otherwise the step returns with the flow state
        // unchanged.
        if (state.shouldExit(this)) {
            state.willExit();
        }
    }
    
    public Values getReportable() {
        String inputPathString = (inputPath != null ? inputPath.getPathString() : null);
        String flowIdPathString = (flowIdPath != null ? flowIdPath.getPathString() : null);
        // Reports the service's node name rather than the string form that getValues and getAsData
        // write.
        Object o[][] = new Object[][] {
                { KEY_SPAWN_INPUT, inputPathString }, 
                { KEY_SPAWN_FLOWID, flowIdPathString }, 
                { KEY_SPAWN_SERVICE, (service != null ? service.getNodeName().toString() : null) }, 
        };
        return super.getReportable().copyFrom(new Values(o));
    }}
