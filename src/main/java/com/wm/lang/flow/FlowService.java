package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Flow Service. The invoke methods may throw exceptions.<p>
 *
 */
public abstract class FlowService extends NSService {
    /** SVC_FLOW */
    public static final NSServiceType SVC_FLOW = NSServiceType.create("flow", "default");
    
    /**
     * Root of the flow steps. It is null after the Values constructor until setValues or
     * setFlowRoot runs.
     */
    FlowRoot flow;
    
    /** KEY_FLOW_ROOT */
    public static final String KEY_FLOW_ROOT = "flow";    

    /**
     * FlowService
     * @param ns Namespace
     * @param pkg NSPackage
     * @param node NSName
     * @param root FlowRoot
     */
    public FlowService(Namespace ns, NSPackage pkg, NSName node, FlowRoot root) {
        super(ns, pkg, node, SVC_FLOW);
        flow = root;
    }
    
    /**
     * FlowService
     * @param ns Namespace
     * @param val Values
     */
    protected FlowService(Namespace ns, Values val) {
        // The flow root is not set here. It comes from the later setValues call or from
        // setFlowRoot.
        super(ns, val);
    }
    
    /**
     * getFlowRoot
     * @return FlowRoot
     */
    public FlowRoot getFlowRoot() {
        return flow;
    }

    /**
     * setFlowRoot
     * @param fr FlowRoot
     */
    public void setFlowRoot(FlowRoot fr) {
        flow = fr;
    }    

    /**
     * getValues
     * @return Values
     */
    public Values getValues() {
        Values v = super.getValues();
        // The root is stored as an object under "flow", and is stored even when null.
        v.put(KEY_FLOW_ROOT, flow);
        return v;
    }
    
    /**
     * setValues
     * @param val Values
     */
    public void setValues(Values val) {
        super.setValues(val);
        // The root is rebuilt from the nested record under "flow", so the tree is replaced on
        // every call.
        flow = FlowRoot.createRoot(val.getValues(KEY_FLOW_ROOT));
    }

    /**
     * getAsData
     * @return IData
     */
    public IData getAsData() {
        // Built from super.getValues(), so it carries the same keys as the Values form. The root
        // is added only when it is non-null.
        IData v = super.getValues();
        IDataCursor ic = v.getCursor();
        if (flow != null)
            IDataUtil.put(ic, KEY_FLOW_ROOT, flow); 
        ic.destroy();
        return v;
    }
    
    /**
     * setFromData
     * @param val IData
     */
    public void setFromData(IData val) {
        // Base fields are read through the Values path, with the IData wrapped by Values.use.
        super.setValues(Values.use(val));
        IDataCursor ic = val.getCursor();
        flow = FlowRoot.createRoot(IDataUtil.getIData(ic, KEY_FLOW_ROOT));
        ic.destroy();
        
    }    

    /**
     * invoke
     * @param input IData
     * @return IData
     * @exception Exception
     */
    public abstract IData invoke(IData input) throws Exception;
    
    /**
     * invoke
     * @param vals Values
     * @return Values
     * @exception Exception
     */
    public abstract Values invoke(Values vals) throws Exception;

    /**
     * invokeMonitor
     * @param pipeline IData
     * @return FlowState
     */
    public abstract FlowState invokeMonitor(IData pipeline);

    /**
     * invokeMonitor
     * @param vals Values
     * @return FlowState
     */
    public abstract FlowState invokeMonitor(Values vals);
    
    /**
     * invokeMonitorInto
     * @param vals Values
     * @param state FlowState
     * @return FlowState
     */
    public abstract FlowState invokeMonitorInto(Values vals, FlowState state);
    
    /**
     * invokeMonitorInto
     * @param pipeline IData
     * @param state FlowState
     * @return FlowState
     */
    public abstract FlowState invokeMonitorInto(IData pipeline, FlowState state);

	
}
