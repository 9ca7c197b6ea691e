package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

/**
 * Flow step that holds two pipeline paths, input and flowId. When it runs, it only logs and checks
 * whether the flow state should exit.
 */
public class FlowNotify
  extends FlowElement
{

  /**
   * "input" for NOTIFY
   */

  public static final String KEY_NOTIFY_INPUT = "input";

  /**
   * "flowId" for NOTIFY
   */

  public static final String KEY_NOTIFY_FLOWID = "flowId";

  /**
   * Kept parsed and written back as path strings whenever the element is saved or reported.
   */
  MapWmPathInfo inputPath;//path information on the '/input' field
  MapWmPathInfo flowIdPath;//path information on the '/flowId' field

  public FlowNotify(Values val)    {
    super(val);
    type = "NOTIFY";
  }

  public NSRecord getProperties()    {
    NSRecord params  = super.getProperties();
    // type 1 = string
    params.addField(new NSField(null, KEY_NOTIFY_INPUT, 1, 0));
    params.addField(new NSField(null, KEY_NOTIFY_FLOWID, 1, 0));
    return params;
  }

  public String getFlowIdPath() {
    return (flowIdPath==null) ? null : flowIdPath.getPathString();
  }

  public String getIntputPath() {
    return (inputPath==null) ? null : inputPath.getPathString();
  }

  // -----------------------------------------------------------------------------------------------------------------
  // FlowObject methods
  // -----------------------------------------------------------------------------------------------------------------

  public boolean hasNodes() 
  {
    return false;
  }

  // -----------------------------------------------------------------------------------------------------------------
  // ComplexObject methods
  // -----------------------------------------------------------------------------------------------------------------

  /**
  * Get all values for this object.
  * @return A Values instance describing this object.
  */
  public Values getValues()    {
    // convert to string before save
    String inputPathString = (inputPath==null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath==null) ? null : flowIdPath.getPathString();
    
    Object[][] o = {{KEY_NOTIFY_INPUT, inputPathString},
                    {KEY_NOTIFY_FLOWID, flowIdPathString}};

    return super.getValues().copyFrom(new Values(o));
  }
  
  /**
  * Set all properties from the given Values representation of this element.
  * @param val A Values instance describing this object.
  */
  public void setValues(Values val)      {
    super.setValues(val);
    //convert from string
    inputPath = MapWmPathInfo.create(val.getString(KEY_NOTIFY_INPUT)); 
    // MapWmPathInfo.create gets the stored string as it is, including when the key is missing.
    flowIdPath = MapWmPathInfo.create(val.getString(KEY_NOTIFY_FLOWID));
  }

  /**
   * Get all values for this object.
   * @return A IData instance describing this object.
   */
  public IData getAsData()    {
    // convert to string before save
    String inputPathString = (inputPath==null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath==null) ? null : flowIdPath.getPathString();

    IData val = super.getAsData();
    IDataCursor ic = val.getCursor();
    IDataUtil.put(ic, KEY_NOTIFY_INPUT, inputPathString);
    IDataUtil.put(ic, KEY_NOTIFY_FLOWID, flowIdPathString);
    ic.destroy();
    return val;
  }

  /**
   * Set all properties from the given IData representation of this element.
   * @param val A IData instance describing this object.
   */
  public void setFromData(IData val)      {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    //convert from string
    inputPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_INPUT));
    flowIdPath = MapWmPathInfo.create(IDataUtil.getString(ic, KEY_NOTIFY_FLOWID)); 
    ic.destroy();
  }

  // -----------------------------------------------------------------------------------------------------------------
  // Livecycle
  // -----------------------------------------------------------------------------------------------------------------

  public Values getStateValues()    {
    return super.getStateValues().copyFrom(getValues());
  }

  public void setStateValues(Values val)      {
    super.setStateValues(val);
    // State restore re-reads the input and flowId paths from the same Values.
    setValues(val);
  }
  
  /**
  * Init this object implementation.
  * @param state The FlowState to init.
  */
  public void init(FlowState state){}

  public void invoke(FlowState fs)    {
    // Log the step label and the flow state only when this journal facility is enabled.
    if (JournalLogger.isLogEnabled(6, Debug2.FAC_FLOWOP, 7))    {
      JournalLogger.log(6, Debug2.FAC_FLOWOP, 7,
          getDebugLabel(), fs.toString());
      
    }
    // check if state exits
    if (fs.shouldExit(this))    {
      // state exits
      fs.willExit();
    }
  }

  /**
   * Get data specific for run-time console.
   * @return A new Values instance without element nodes.
   */
  public Values getReportable()      
  {
    // convert to string
    String inputPathString = (inputPath==null) ? null : inputPath.getPathString();
    String flowIdPathString = (flowIdPath==null) ? null : flowIdPath.getPathString();
    
    Object[][] o = {{KEY_NOTIFY_INPUT, inputPathString},
                    {KEY_NOTIFY_FLOWID, flowIdPathString}};

    return super.getReportable().copyFrom(new Values(o));
  }
}
