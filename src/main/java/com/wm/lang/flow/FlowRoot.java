package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.sig.SignatureState;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.StringTokenizer;

/**
 * An entry point into the heirarchy of FlowElements
 * that define a flow.
 */

public class FlowRoot extends FlowSequence
{
   /*
   * Document version values.
   */
  /** Key used in 'getValues', 'setValues', 'getAsData', 'setFromData'
      pertaining to the version of the flow. */
  public static final String KEY_ROOT_VERSION = "version";
  /** Key used to indicate whether all actives will be canceled on exit. */
  public static final String KEY_ROOT_CLEANUP = "cleanup";

  /**
   * Default version written for new flows and kept when loaded data has no version key.
   */
  public static final String FLOW_VERSION = "3.0";

  public static final String KEY_ROOT_PERSISTABLE = "persistable";

  public static final String KEY_ELEMENT_STARTX = "start-x";
  public static final String KEY_ELEMENT_STARTY = "start-y";
  public static final String KEY_ELEMENT_ENDX = "end-x";
  public static final String KEY_ELEMENT_ENDY = "end-y";
  public static final String KEY_ELEMENT_ZOOM = "zoom";
  private int startX, startY;
  private int endX, endY;
  private int zoom;
  private boolean persistable;

  /**
   * A root has no parent; it is the top of the element tree and the stop point for path building.
   */
  String version = FLOW_VERSION;
  boolean cleanup;       // Will indicate whether running objects should
                         // be cancelled when the flow finishes.
  boolean isInitialized; // Flag used to indicate the Root has been initialized with the namespace.
  String name;
  SignatureState sigState;
  FlowElement currentElement;

  /**
   * Creates a FlowRoot from the given values.  The root node
   * does not have a parent.
   */
  public FlowRoot(Values val)
  {
    super(val);
    this.type = "ROOT";
  }

  public FlowRoot(IData val)
  {
    super(val);
    this.type = "ROOT";
  }

  /**
   * Static utility method for converting a Values
   * object to a FlowRoot.
   * @param val The Values to convert.
   * @return The FlowRoot.
   */
  public static FlowRoot createRoot(Values val)
  {
    if (val == null)
      return null;
    FlowRoot x = new FlowRoot(val);
    x.setValues(val);
    return x;
  }

  /**
   * Static utility method for converting an IData
   * object to a FlowRoot.
   * @param val The IData to convert.
   * @return The FlowRoot.
   */
  public static FlowRoot createRoot(IData val)
  {
    if (val == null)
      return null;
    FlowRoot x = new FlowRoot(val);
    x.setFromData(val);
    return x;
  }

  public NSRecord getProperties()
  {
    NSRecord prop = super.getProperties();

    prop.addField(new NSField(null, KEY_ROOT_VERSION, 1, 0));
    prop.addField(new NSField(null, KEY_ROOT_CLEANUP, 1, 0));

    return prop;
  }

  /** Returns the Map Values for the node.
   * @return A Values object with all the document information.
   */
  public Values getValues()
  {
    Values v = super.getValues();
    // exit-on is dropped from both serial forms, so a root never stores that sequence property.
    v.remove("exit-on");

    // Position and zoom entries are null at their defaults (0, or 100 for zoom) so defaults are
    // not written out.
    Object[][] entries = { { KEY_ROOT_VERSION, version },
                           { KEY_ROOT_CLEANUP, String.valueOf(cleanup) },
                           { KEY_ELEMENT_STARTX, (startX != 0 ? String.valueOf(startX) : null) },
                           { KEY_ELEMENT_STARTY, (startY != 0 ? String.valueOf(startY) : null) },
                           { KEY_ELEMENT_ENDX, (endX != 0 ? String.valueOf(endX) : null) },
                           { KEY_ELEMENT_ENDY, (endY != 0 ? String.valueOf(endY) : null) },
                           { KEY_ELEMENT_ZOOM, (zoom != 100 ? String.valueOf(zoom) : null) },
                           { KEY_ROOT_PERSISTABLE, persistable ? "true" : null }
                         };
    return v.copyFrom(new Values(entries));
  }

  /** Sets the values for the FlowRoot node.
   * @param val A Values object with all the root information.
   */
  public void setValues(Values val)
  {
    super.setValues(val);

    if (val == null)
      return;
    try
    {
      // Set the root level values.
      if (val.containsKey(KEY_ROOT_VERSION))
          this.version = val.getString(KEY_ROOT_VERSION);
      // A missing cleanup key means true, while any present value other than "true"
      // (case-insensitive) means false.
      this.cleanup = (val.containsKey(KEY_ROOT_CLEANUP) ? Boolean.valueOf(val.getString(KEY_ROOT_CLEANUP)).booleanValue() : true);

      // Set the Document position values.
      startX = val.getInt(KEY_ELEMENT_STARTX, 0);
      startY = val.getInt(KEY_ELEMENT_STARTY, 0);
      endX = val.getInt(KEY_ELEMENT_ENDX, 0);
      endY = val.getInt(KEY_ELEMENT_ENDY, 0);
      zoom = val.getInt(KEY_ELEMENT_ZOOM, 100);
      // Unlike setFromData, this reads persistable whether or not the key is present.
      persistable = val.getBoolean(KEY_ROOT_PERSISTABLE);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }
  }

  /**
   * Retrieves stored values for a root and sets them
   * in the IData.
   * @return IData that contains the values of the object.
   */
  public IData getAsData()
  {
    IData val = super.getAsData();

    IDataCursor ic = val.getCursor();
    if (ic.first("exit-on"))
        ic.delete();

    IDataUtil.put(ic, KEY_ROOT_VERSION, this.version);
    IDataUtil.put(ic, KEY_ROOT_CLEANUP, String.valueOf(this.cleanup));

    // Set the Document position values.
    if (startX != 0)
        IDataUtil.put(ic, KEY_ELEMENT_STARTX, String.valueOf(startX));
    if (startY != 0)
        IDataUtil.put(ic, KEY_ELEMENT_STARTY, String.valueOf(startY));
    if (endX != 0)
        IDataUtil.put(ic, KEY_ELEMENT_ENDX, String.valueOf(endX));
    if (endY != 0)
        IDataUtil.put(ic, KEY_ELEMENT_ENDY, String.valueOf(endY));
    if (zoom != 100)
        IDataUtil.put(ic, KEY_ELEMENT_ZOOM, String.valueOf(zoom));
    if (persistable)
        IDataUtil.put(ic, KEY_ROOT_PERSISTABLE, "true");

    ic.destroy();
    return val;
  }

  /**
   * Retrieves stored values from the IData and sets them
   * in the root.
   * @param val values to set in the root.
   */
  public void setFromData(IData val)
  {
    super.setFromData(val);

    if (val == null)
      return;
    IDataCursor ic = val.getCursor();
    try
    {
      // Set the root level values.
      if (ic.first(KEY_ROOT_VERSION))
        this.version = IDataUtil.getString(ic, KEY_ROOT_VERSION);
      this.cleanup = (ic.first(KEY_ROOT_CLEANUP) ? Boolean.valueOf(IDataUtil.getString(ic, KEY_ROOT_CLEANUP)).booleanValue() : true);

      // Set the Document position values.
      startX = IDataUtil.getInt(ic, KEY_ELEMENT_STARTX, 0);
      startY = IDataUtil.getInt(ic, KEY_ELEMENT_STARTY, 0);
      endX = IDataUtil.getInt(ic, KEY_ELEMENT_ENDX, 0);
      endY = IDataUtil.getInt(ic, KEY_ELEMENT_ENDY, 0);
      zoom = IDataUtil.getInt(ic, KEY_ELEMENT_ZOOM, 100);
      // persistable is left unchanged when the key is absent, so a reloaded root keeps its earlier
      // setting.
      if (ic.first(KEY_ROOT_PERSISTABLE))
          persistable = IDataUtil.getBoolean(ic);
    }
    catch (Exception e)
    {
        e.printStackTrace();
    }

    ic.destroy();
  }

  /**
   * Return a structure of state information for this
   * currently running node.
   */
  public Values getStateValues()
  {
    return super.getStateValues().copyFrom(getValues());
  }

  /**
   * Set a structure of state information for this
   * currently running node.
   */
  public void setStateValues(Values val)
  {
    super.setStateValues(val);
    setValues(val);
  }

  /**
   * Sets the NSName of the service represented by
   * this FlowRoot.
   * @param sname The NSName of the service.
   */
  public void setNSName(String sname)
  {
    this.name = sname;
  }

  /**
   * Retrieves the NSName of the service represented by
   * this FlowRoot.
   * @return The NSName of the service.
   */
  public String getNSName()
  {
    return name;
  }

  /**
   * Will return the FlowElement pointed to by the given path.
   * @param path Path of '/'-separated node indexes to the node to retrieve.
   * @return The node found or null if path was null.
   */
  public FlowElement getNode(String path)
  {
    // Each '/'-separated token is a child index, e.g. "2/0" is the first child of the root's third
    // child; a non-numeric token throws NumberFormatException.
    if (path == null)
      return null;

    FlowElement next = this;
    StringTokenizer st = new StringTokenizer(path, "/");
    while (st.hasMoreElements())
    {
      int node = Integer.parseInt(st.nextToken());
      next = next.getNodeAt(node);
    }
    return next;
  }

  /**
   * Invokes the root as a sequence.
   * @param state The FlowState that this node will run in.
   */
  public void invoke(FlowState state)
  {
      super.invoke(state);
  }

  /**
   * FlowRoot's just init by saving the pipeline.
   * @param state The FlowState that this root is running in.
   */
  public void init(FlowState state) {
    // The pipeline reference itself is kept, not a clone, so later changes to the pipeline are
    // visible through it.
    this.save_pipeline = state.getPipeline();
    this.start = true;
  }

  /**
   * A per-instance lock object, so initialising one root never waits on another root.
   */
  Integer lock = new Integer(0);

  /**
   * An initialization method called after the object has
   * been read in.  It is performed only once.
   * @param ns The Namespace for this flow.
   */
  public void init(Namespace ns)
  {
    // Double-checked initialisation; isInitialized is not volatile, so the unsynchronized first
    // check may miss a flag just set by another thread, which then falls through to the locked
    // check.
    if (isInitialized)
       return;

    synchronized (lock)
    {
      if (isInitialized)
          return;

      super.init(ns);
      isInitialized = true;
    }
  }

  /**
   * Will return the signature state for this flow, creating it on first use.
   * @return The SignatureState of this flow.
   */
  public SignatureState getSignatureState(Namespace ns, NSSignature sig)
  {
    // Created once and reused; later calls ignore their ns and sig arguments. The check is not
    // synchronized.
    if (sigState == null)
      sigState = new SignatureState(this, ns, sig);
    return sigState;
  }

  public int getStartX()
  {
    return startX;
  }

  public void setStartX(int newSX)
  {
    startX = newSX;
  }

  public int getStartY()
  {
    return startY;
  }

  public void setStartY(int newSY)
  {
    startY = newSY;
  }

  public int getEndX()
  {
    return endX;
  }

  public void setEndX(int newEX)
  {
    endX = newEX;
  }

  public int getEndY()
  {
    return endY;
  }

  public void setEndY(int newEY)
  {
    endY = newEY;
  }

  public int getZoom()
  {
    return zoom;
  }

  public void setZoom(int newZoom)
  {
    zoom = newZoom;
  }

  public void setPersistable(boolean flag)
  {
    persistable = flag;
  }

  public boolean isPersistable()
  {
    return persistable;
  }

  public FlowElement getSelectedElement()
  {
    return currentElement;
  }

  public void setSelectedElement(FlowElement element)
  {
    currentElement = element;
  }
}
