package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.flow.resources.FlowExceptionBundle;
import com.wm.lang.flow.resources.FlowTypesBundle;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The base of every flow step. A step has a type (set by its class), a label, a comment, flags,
 * an optional pipeline scope and timeout, child steps, and input and output maps.
 * <p>
 * Stored form (Values or IData): the keys type, comment, label, disabled, invisible, x-pos,
 * y-pos, x-tail, y-tail, scope, timeout, evaluate-labels, and nodes, which holds the children in
 * order. A child of type MAP whose mode is INPUT or INVOKEINPUT is the input map of its parent,
 * one whose mode is OUTPUT or INVOKEOUTPUT its output map; the other children are its steps.
 * <p>
 * At run time the FlowState pushes a clone of each step; the clone keeps its own child index,
 * done flag and timer.
 */
public abstract class FlowElement implements Cloneable
{
    /**
     * Keys of the stored form, read back by readCommon; renaming one stops saved flows from
     * loading.
     */
    public static final String KEY_ELEMENT_TYPE = "type";
    public static final String KEY_ELEMENT_COMMENT = "comment";
    public static final String KEY_ELEMENT_LABEL = "label";
    public static final String KEY_ELEMENT_DISABLED = "disabled";
    public static final String KEY_ELEMENT_INVISIBLE = "invisible";
    public static final String KEY_ELEMENT_XPOS = "x-pos";
    public static final String KEY_ELEMENT_YPOS = "y-pos";
    public static final String KEY_ELEMENT_XTAIL = "x-tail";
    public static final String KEY_ELEMENT_YTAIL = "y-tail";
    public static final String KEY_ELEMENT_SCOPE = "scope";
    public static final String KEY_ELEMENT_TIMEOUT = "timeout";
    public static final String KEY_ELEMENT_CONDITION = "evaluate-labels";
    public static final String KEY_ELEMENT_NODES = "nodes";

    /**
     * Keys of the run state written by getStateValues and read by setStateValues.
     */
    static final String KEY_STATE_INDEX = "node-index";
    static final String KEY_STATE_DONE = "done";

    static final String FLOW_TYPES_BUNDLE = "com.wm.lang.flow.resources.FlowTypesBundle";
    static final String FLOW_EXCEPTION_BUNDLE = "com.wm.lang.flow.resources.FlowExceptionBundle";

    /**
     * Set by each subclass; it is also the key looked up in FlowTypesBundle for display.
     */
    public String type;
    FlowElement parent;
    /**
     * Holds steps only; the input and output maps are kept in input_map and output_map.
     */
    Vector nodes = new Vector();
    boolean pipeStart = true;
    boolean outputMapOnly;
    boolean inputMapOnly;
    String name;
    FlowMap input_map;
    FlowMap output_map;
    String comment;
    boolean disabled;
    boolean invisible;
    int xPos, yPos, xTail, yTail;
    String scope;
    String timeout;
    boolean condition;

    /**
     * Run state of a running clone; id lets indexOf find that clone among the original children.
     */
    boolean done;
    int nodeIndex;
    int id;
    /**
     * 0 means no timer is running.
     */
    long expiration;

    public FlowElement(Values val)
    {
        // This runs before a subclass's field initialisers, so an initialiser replaces anything an
        // overriding setValues stored in that field.
        setValues(val);
    }

    public FlowElement(IData val)
    {
        setFromData(val);
    }

    /**
     * Creates the step that stored values describe, by their type; null for null values or an
     * unknown type.
     */
    public static FlowElement create(Values val)
    {
        if (val == null)
            return null;
        String t = val.getString(KEY_ELEMENT_TYPE);
        if (t == null)
            return null;
        // The type is matched without regard to case; an unknown type gives null, which addNode
        // and addChild skip.
        t = t.toUpperCase();
        if (t.equals("ROOT"))       return FlowRoot.createRoot(val);
        if (t.equals("SEQUENCE"))   return new FlowSequence(val);
        if (t.equals("BRANCH"))     return new FlowBranch(val);
        if (t.equals("LOOP"))       return new FlowLoop(val);
        if (t.equals("RETRY"))      return new FlowRetry(val);
        if (t.equals("EXIT"))       return new FlowExit(val);
        if (t.equals("INVOKE"))     return new FlowInvoke(val);
        if (t.equals("MAP"))        return new FlowMap(val);
        if (t.equals("MAPCOPY"))    return new FlowMapCopy(val);
        if (t.equals("MAPSET"))     return new FlowMapSet(val);
        if (t.equals("MAPDELETE"))  return new FlowMapDelete(val);
        if (t.equals("MAPINVOKE"))  return new FlowMapInvoke(val);
        if (t.equals("SPAWN"))      return new FlowSpawn(val);
        if (t.equals("WAIT"))       return new FlowWait(val);
        if (t.equals("NOTIFY"))     return new FlowNotify(val);
        return null;
    }

    /**
     * Creates the step that its IData form (getAsData) describes: it is read by setFromData, as a
     * map set's value is held there as it is, not encoded as setValues reads it.
     */
    public static FlowElement create(IData val)
    {
        if (val == null)
            return null;
        // A one-key Values holding only the type picks the class, so the constructor reads almost
        // nothing; setFromData then reads the whole IData.
        FlowElement e = create(new Values(new Object[][] {{KEY_ELEMENT_TYPE, Values.use(val).getString(KEY_ELEMENT_TYPE)}}));
        if (e != null)
            e.setFromData(val);
        return e;
    }

    // ------------------------------------------------------------------ children

    public FlowElement getParent()
    {
        return parent;
    }

    public boolean hasNodes()
    {
        // Always true at this level.
        return true;
    }

    public FlowElement[] getNodes()
    {
        // A copy: changing the array does not change the children.
        FlowElement[] a = new FlowElement[nodes.size()];
        nodes.copyInto(a);
        return a;
    }

    public int getNodeCount()
    {
        return nodes.size();
    }

    public FlowElement getNodeAt(int index)
    {
        // An index out of range gives null, not an exception, so a run can step past the last
        // child.
        return (index >= 0 && index < nodes.size()) ? (FlowElement)nodes.elementAt(index) : null;
    }

    public void setNodeAt(FlowElement node, int index)
    {
        // The node must not be null and the index must already exist; the replaced node keeps its
        // parent.
        node.parent = this;
        nodes.setElementAt(node, index);
    }

    public void addNode(FlowElement node)
    {
        // Null is ignored, unlike in setNodeAt and insertNodeAt.
        if (node == null)
            return;
        node.parent = this;
        nodes.addElement(node);
    }

    public void insertNodeAt(FlowElement node, int index)
    {
        node.parent = this;
        nodes.insertElementAt(node, index);
    }

    public void deleteNode(FlowElement node)
    {
        // The removed node keeps its parent reference.
        nodes.removeElement(node);
    }

    public void deleteNodeAt(int index)
    {
        nodes.removeElementAt(index);
    }

    /** The index of the child that runs next. */
    public int getNodeIndex()
    {
        return nodeIndex;
    }

    public void setNodeIndex(int index)
    {
        nodeIndex = index;
    }

    public int nextNodeIndex()
    {
        // Pre-increment: an index of 1 becomes 2 and 2 is returned.
        return ++nodeIndex;
    }

    // ------------------------------------------------------------------ maps

    public FlowMap getInputMap()
    {
        return input_map;
    }

    public void setInputMap(FlowMap map)
    {
        input_map = map;
        // The map's parent is set so getFullScope and getNSName climb from the map to this step.
        if (map != null)
            map.parent = this;
    }

    public FlowMap getOutputMap()
    {
        return output_map;
    }

    public void setOutputMap(FlowMap map)
    {
        output_map = map;
        if (map != null)
            map.parent = this;
    }

    // ------------------------------------------------------------------ running

    /** Called on the first visit of the step in a run; a plain step has nothing to prepare. */
    public void init(FlowState state)
    {
    }

    /**
     * Prepares the steps below this one for running in a namespace (the maps compile here).
     */
    public void init(Namespace ns)
    {
        // Maps are prepared before the steps, and each subtree recursively.
        if (input_map != null)
            input_map.init(ns);
        if (output_map != null)
            output_map.init(ns);
        for (int i = 0; i < nodes.size(); i++)
            ((FlowElement)nodes.elementAt(i)).init(ns);
    }

    /** Runs the step; a plain step is done at once. */
    public void invoke(FlowState state)
    {
        // Marks the state done, not this element.
        state.setDone(true);
    }

    public boolean isDone()
    {
        return done;
    }

    public void setDone(boolean done)
    {
        this.done = done;
    }

    public boolean inputMapOnly()
    {
        return inputMapOnly;
    }

    public void setInputMapOnly(boolean b)
    {
        inputMapOnly = b;
    }

    public boolean outputMapOnly()
    {
        return outputMapOnly;
    }

    public void setOutputMapOnly(boolean b)
    {
        outputMapOnly = b;
    }

    public int getID()
    {
        return id;
    }

    public void setID(int id)
    {
        this.id = id;
    }

    /** Starts the step's timeout, if it has one. */
    public void startTimer(FlowState state)
    {
        // A missing or unreadable timeout, or one that is 0 or negative, leaves expiration at 0.
        // For example, "30s" started at time T expires after T + 30000.
        long ms = convertTime(timeout);
        expiration = (ms > 0) ? System.currentTimeMillis() + ms : 0;
    }

    public void cancelTimer()
    {
        expiration = 0;
    }

    public boolean isExpired()
    {
        // Strictly after, so a step is not expired at the exact expiration instant.
        return expiration > 0 && System.currentTimeMillis() > expiration;
    }

    /**
     * Reads a time: a number of seconds, or a number followed by ms, s, m or h. Null, empty or
     * unreadable text gives 0.
     */
    public static long convertTime(String time)
    {
        if (time == null)
            return 0;
        String t = time.trim().toLowerCase();
        // With no suffix the unit is seconds: "10" gives 10000.
        long unit = 1000;
        // ms must be tested before s, since "500ms" also ends with s.
        if (t.endsWith("ms")) {
            unit = 1;
            t = t.substring(0, t.length() - 2);
        } else if (t.endsWith("s")) {
            t = t.substring(0, t.length() - 1);
        } else if (t.endsWith("m")) {
            unit = 60000;
            t = t.substring(0, t.length() - 1);
        } else if (t.endsWith("h")) {
            unit = 3600000;
            t = t.substring(0, t.length() - 1);
        }
        try {
            // Fractions are kept and the result truncated to whole ms: "1.5m" gives 90000. Empty
            // text fails to parse and gives 0.
            return (long)(Double.parseDouble(t.trim()) * unit);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The pipeline scope of this step alone. */
    public String getScope()
    {
        return scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    /**
     * The scope that the step runs in: the enclosing steps' scopes followed by its own.
     */
    public String getFullScope()
    {
        // Empty scopes count as none. With a parent scope "a", own "b" and own "/b" both give
        // "a/b".
        String up = (parent == null) ? null : parent.getFullScope();
        String own = (scope == null || scope.length() == 0) ? null : scope;
        if (up == null || up.length() == 0)
            return own;
        if (own == null)
            return up;
        return up + (own.startsWith("/") ? own : "/" + own);
    }

    // ------------------------------------------------------------------ labels and names

    public boolean isEnabled()
    {
        return !disabled;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public boolean isDefault()
    {
        // The label "$default" marks a branch's default child.
        return "$default".equals(name);
    }

    /** Whether the children's labels are conditions (a branch's evaluate-labels). */
    public boolean isCondition()
    {
        return condition;
    }

    /**
     * Whether this step is the one a branch selects for the key: with conditions, its label is an
     * expression over the pipeline; otherwise its label equals the key's text, and $null selects
     * a missing key.
     */
    public boolean matches(Object key, boolean cond)
    {
        // An unlabeled step never matches, not even in a branch with conditions.
        if (name == null)
            return false;
        if (cond) {
            try {
                // With conditions the key must be the pipeline IData; a label that fails to
                // evaluate counts as no match rather than stopping the branch.
                return ExpressionEvaluator.evalToBoolean(name, (IData)key);
            } catch (Exception e) {
                return false;
            }
        }
        // "$null" matches only a missing key; otherwise keys compare by toString, so the number 5
        // matches the label "5".
        if (name.equals("$null"))
            return key == null;
        return key != null && name.equals(key.toString());
    }

    public String getFlowType()
    {
        return type;
    }

    /** The child indexes from the root to this step, such as "2/0"; "" for the root. */
    public String getPath()
    {
        // The root's own children give a single index such as "2".
        if (parent == null)
            return "";
        String up = parent.getPath();
        String me = String.valueOf(parent.indexOf(this));
        return (up.length() == 0) ? me : up + "/" + me;
    }

    /** The position of a child; a running clone is found by its id. */
    int indexOf(FlowElement child)
    {
        // A clone pushed at run time is not the object held here, so when the direct lookup fails,
        // the first child with the same non-zero id is used. Id 0 means no id, and a child not
        // found gives -1.
        int i = nodes.indexOf(child);
        for (int j = 0; i < 0 && child.id != 0 && j < nodes.size(); j++)
            if (((FlowElement)nodes.elementAt(j)).id == child.id)
                i = j;
        return i;
    }

    /** The flow path of this step (see FlowPathInfo). */
    public String getPathByRef()
    {
        return ((FlowPathInfo)FlowPathInfo.current()).createPath(this);
    }

    /** The flow path of this step below the given step. */
    public String getPathByRef(FlowElement root)
    {
        StringBuffer sb = new StringBuffer();
        // Stops below root, or at the top when root is null. Each level adds the separator, its
        // type and its child index, outermost first.
        for (FlowElement e = this; e != null && e != root && e.parent != null; e = e.parent)
            sb.insert(0, FlowPathInfo.SEPARATOR_PATH + e.getFlowType() + FlowPathInfo.SEPARATOR_TYPE
                         + e.parent.indexOf(e));
        return sb.toString();
    }

    public String getVerboseName()
    {
        return getVerboseName(Locale.getDefault());
    }

    /** The step's type and label for messages, such as "BRANCH: check". */
    public String getVerboseName(Locale locale)
    {
        // A missing bundle or key falls back to the raw type and to "unlabeled", so building a
        // message never fails for want of a translation.
        String t = type;
        String l = name;
        try {
            t = ResourceBundle.getBundle(FLOW_TYPES_BUNDLE, locale).getString(type);
        } catch (Exception e) {
        }
        if (l == null) {
            try {
                l = ResourceBundle.getBundle(FLOW_EXCEPTION_BUNDLE, locale).getString(FlowExceptionBundle.UNLABELED);
            } catch (Exception e) {
                l = "unlabeled";
            }
        }
        return t + ": " + l;
    }

    public String getDebugLabel()
    {
        // For example "BRANCH: check [2/0]".
        return getVerboseName() + " [" + getPath() + "]";
    }

    /** The name of the flow service this step belongs to. */
    public String getNSName()
    {
        // Climbs the parents; a step without a parent gives null here.
        return (parent == null) ? null : parent.getNSName();
    }

    public String toString()
    {
        return getVerboseName();
    }

    // ------------------------------------------------------------------ serialisation

    /** The editable properties of a step. */
    public NSRecord getProperties()
    {
        NSRecord prop = new NSRecord(null);
        // Only these four properties are offered for editing; the other stored keys are not.
        prop.addField(new NSField(null, KEY_ELEMENT_COMMENT, 1, 0));
        prop.addField(new NSField(null, KEY_ELEMENT_LABEL, 1, 0));
        prop.addField(new NSField(null, KEY_ELEMENT_SCOPE, 1, 0));
        prop.addField(new NSField(null, KEY_ELEMENT_TIMEOUT, 1, 0));
        return prop;
    }

    public Values getValues()
    {
        // Maps are written before steps, but readCommon sorts children by map mode, not by
        // position. The nodes key is left out when there are no children.
        Values v = commonValues();
        Vector children = new Vector();
        if (input_map != null)
            children.addElement(input_map.getValues());
        if (output_map != null)
            children.addElement(output_map.getValues());
        for (int i = 0; i < nodes.size(); i++)
            children.addElement(((FlowElement)nodes.elementAt(i)).getValues());
        if (children.size() > 0) {
            Values[] a = new Values[children.size()];
            children.copyInto(a);
            v.put(KEY_ELEMENT_NODES, a);
        }
        return v;
    }

    public void setValues(Values val)
    {
        readCommon(val, false);
    }

    public IData getAsData()
    {
        // Null values are skipped, so unset flags and zero positions are not written.
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        Values v = commonValues();
        String[] keys = v.getValueKeys();
        for (int i = 0; i < keys.length; i++) {
            Object o = v.get(keys[i]);
            if (o != null)
                c.insertAfter(keys[i], o);
        }
        Vector children = new Vector();
        if (input_map != null)
            children.addElement(input_map.getAsData());
        if (output_map != null)
            children.addElement(output_map.getAsData());
        for (int i = 0; i < nodes.size(); i++)
            children.addElement(((FlowElement)nodes.elementAt(i)).getAsData());
        if (children.size() > 0) {
            IData[] a = new IData[children.size()];
            children.copyInto(a);
            c.insertAfter(KEY_ELEMENT_NODES, a);
        }
        c.destroy();
        return d;
    }

    /**
     * Reads the common keys and rebuilds the children and maps.
     */
    public void setFromData(IData val)
    {
        readCommon(val, true);
    }

    private void readCommon(IData val, boolean asData)
    {
        // Null leaves the step unchanged.
        if (val == null)
            return;
        IDataCursor c = val.getCursor();
        comment = IDataUtil.getString(c, KEY_ELEMENT_COMMENT);
        name = IDataUtil.getString(c, KEY_ELEMENT_LABEL);
        // An empty label reads as no label, so the step counts as unlabeled.
        if (name != null && name.length() == 0)
            name = null;
        // Only "true", in any case, sets a flag; anything else, or a missing key, clears it.
        disabled = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_ELEMENT_DISABLED));
        invisible = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_ELEMENT_INVISIBLE));
        xPos = IDataUtil.getInt(c, KEY_ELEMENT_XPOS, 0);
        yPos = IDataUtil.getInt(c, KEY_ELEMENT_YPOS, 0);
        xTail = IDataUtil.getInt(c, KEY_ELEMENT_XTAIL, 0);
        yTail = IDataUtil.getInt(c, KEY_ELEMENT_YTAIL, 0);
        scope = IDataUtil.getString(c, KEY_ELEMENT_SCOPE);
        timeout = IDataUtil.getString(c, KEY_ELEMENT_TIMEOUT);
        condition = "true".equalsIgnoreCase(IDataUtil.getString(c, KEY_ELEMENT_CONDITION));
        // Read before the cursor is destroyed.
        Object kids = IDataUtil.get(c, KEY_ELEMENT_NODES);
        c.destroy();

        // Children and maps are replaced, not merged: a second call discards the earlier ones.
        nodes = new Vector();
        input_map = null;
        output_map = null;
        if (kids instanceof IData[]) {
            IData[] a = (IData[])kids;
            for (int i = 0; i < a.length; i++)
                addChild(asData ? create(a[i]) : create(Values.use(a[i])));
        } else if (kids instanceof Vector) {
            Vector a = (Vector)kids;
            for (int i = 0; i < a.size(); i++)
                if (a.elementAt(i) instanceof IData)
                    addChild(asData ? create((IData)a.elementAt(i)) : create(Values.use((IData)a.elementAt(i))));
        }
    }

    private void addChild(FlowElement child)
    {
        if (child == null)
            return;
        if (child instanceof FlowMap) {
            String mode = ((FlowMap)child).mode;
            // A map with any other mode stays an ordinary step. A second input or output map
            // replaces the first.
            if (FlowMap.MODE_INPUT.equals(mode) || FlowMap.MODE_INVOKEINPUT.equals(mode)) {
                setInputMap((FlowMap)child);
                return;
            }
            if (FlowMap.MODE_OUTPUT.equals(mode) || FlowMap.MODE_INVOKEOUTPUT.equals(mode)) {
                setOutputMap((FlowMap)child);
                return;
            }
        }
        child.parent = this;
        nodes.addElement(child);
    }

    /**
     * The step's own settings, without its children.
     */
    public Values getReportable()
    {
        // The same as the stored form, without nodes.
        return commonValues();
    }

    private Values commonValues()
    {
        // Flags and zero positions become null so they are not stored; readCommon reads a missing
        // key as false or 0, so a round trip keeps the values.
        Object[][] o = {
            {KEY_ELEMENT_TYPE, getFlowType()},
            {KEY_ELEMENT_COMMENT, comment},
            {KEY_ELEMENT_LABEL, name},
            {KEY_ELEMENT_DISABLED, disabled ? "true" : null},
            {KEY_ELEMENT_INVISIBLE, invisible ? "true" : null},
            {KEY_ELEMENT_XPOS, xPos != 0 ? String.valueOf(xPos) : null},
            {KEY_ELEMENT_YPOS, yPos != 0 ? String.valueOf(yPos) : null},
            {KEY_ELEMENT_XTAIL, xTail != 0 ? String.valueOf(xTail) : null},
            {KEY_ELEMENT_YTAIL, yTail != 0 ? String.valueOf(yTail) : null},
            {KEY_ELEMENT_SCOPE, scope},
            {KEY_ELEMENT_TIMEOUT, timeout},
            {KEY_ELEMENT_CONDITION, condition ? "true" : null}
        };
        return new Values(o);
    }

    /** The state of a running step: the next child and the done flag. */
    public Values getStateValues()
    {
        // For example node-index "3" and done "false".
        Object[][] o = {
            {KEY_STATE_INDEX, String.valueOf(nodeIndex)},
            {KEY_STATE_DONE, String.valueOf(done)}
        };
        return new Values(o);
    }

    public void setStateValues(Values val)
    {
        if (val == null)
            return;
        // A missing index reads as 0.
        nodeIndex = val.getInt(KEY_STATE_INDEX, 0);
        done = val.getBoolean(KEY_STATE_DONE);
    }

    // ------------------------------------------------------------------ copies

    public Object clone()
    {
        try {
            // Shallow: the clone shares nodes and maps with this step but has its own index, done
            // flag and timer, as the run-time copies need.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }

    /** A copy of the step with copies of its children and maps. */
    public Object deepClone()
    {
        FlowElement copy = (FlowElement)clone();
        // Replaced before adding; otherwise addNode would append to the Vector this step still
        // shares with the copy.
        copy.nodes = new Vector();
        for (int i = 0; i < nodes.size(); i++)
            copy.addNode((FlowElement)((FlowElement)nodes.elementAt(i)).deepClone());
        if (input_map != null)
            copy.setInputMap((FlowMap)input_map.deepClone());
        if (output_map != null)
            copy.setOutputMap((FlowMap)output_map.deepClone());
        return copy;
    }
}
