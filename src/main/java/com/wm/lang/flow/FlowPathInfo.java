/*
 * Resolves and builds string paths that address nodes and attributes inside a tree of FlowElements
 * hanging from a FlowRoot. createPath walks parent links up to the root and emits one
 * ServicePathItem per level after a version prefix; get, getPathNodes and set parse such a string
 * with the inherited parsePath and walk down from the root, one item at a time, through the
 * per-item get(FlowElement, ServicePathItem). Items with a non-negative index select a child node,
 * while attribute items select an invoke's input/output map or a field name on a map copy, set or
 * delete step. validateMapPath combines this lookup with a record walk to check a map step's field
 * path against a document type.
 */
package com.wm.lang.flow;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.ServicePathInfo;
import com.wm.lang.ns.WmPathItem;

public class FlowPathInfo extends ServicePathInfo {
    private static final String VERSION_TAG = "Flow Path";
    private static final String VERSION_NUMBER = "1.0";

    /**
     * Shared instance handed out by current(), which creates it on the first call and returns the
     * same object afterwards.
     */
    private static FlowPathInfo _instance;

    protected FlowPathInfo() {}

    public static ServicePathInfo current() {
        if (_instance == null) {
            _instance = new FlowPathInfo();
        }
        return _instance;
    }

    protected String getVersionTag() {
        return VERSION_TAG;
    }
    protected String getVersionNumber() {
        return VERSION_NUMBER;
    }

    /**
     * A null node yields null; otherwise the result is the version prefix followed by one item per
     * level from just below the root down to the node.
     */
    public String createPath(FlowElement node, String attr, String attrPath) {
        if (node == null) return null;
        StringBuffer p = new StringBuffer(createVersion());
        createPath(p, node, attr, attrPath);
        return p.toString();
    }

    public String createPath(FlowElement node) {
        return createPath(node, null, null);
    }

    /**
     * Recursing before appending puts ancestors first. The recursive call passes null for attr, so
     * only the outermost node can get a trailing attribute item. The parent chain must end at a
     * FlowRoot, which stops the recursion.
     */
    private void createPath(StringBuffer path, FlowElement node,
        String attr, String attrPath)
    {
        if (node instanceof FlowRoot) return;
        FlowElement parent = node.getParent();
        createPath(path, parent, null, null);
        ServicePathItem item = null;
        // A FlowMap directly under a FlowInvoke is addressed by the name "input_map" or
        // "output_map" instead of by a position. The caller's attr is overwritten here, so no
        // further attribute item follows it.
        if (parent instanceof FlowInvoke && node instanceof FlowMap) {
            // input/output map
            if (parent.getInputMap() == node) {
                attr = "input_map";
            } else {
                attr = "output_map";
            }
            item = new ServicePathItem(attr, INDEX_ATTRIBUTE, null);
            path.append(item.toString());
        } else {
            // The position comes from indexOf and is -1 when the node is not among its parent's
            // nodes.
            item = new ServicePathItem(node.getFlowType(),
              indexOf(parent, node), null);
            path.append(item.toString());
            if (attr != null) {
                item = new ServicePathItem(attr, INDEX_ATTRIBUTE, attrPath);
                path.append(item.toString());
            }
        }
    }

    private int indexOf(FlowElement parent, FlowElement node) {
        // Matches by reference, so an equal but distinct element is not found.
        for (int i=0, size=parent.nodes.size(); i<size; i++) {
            if (node == (FlowElement)parent.nodes.elementAt(i)){
                return i;
            }
        }
        return -1;
    }

    public Object get(FlowRoot root, String path) {
        if (root == null || path == null) return null;
        ServicePathItem[] items = null;
        try {
            // A parse exception is swallowed, so a malformed path gives the same null result as a
            // missing one.
            items = parsePath(path);
        } catch (Exception ex) {
        }
        if (items == null) return null;
        FlowElement parent = root;
        int i = 0;
        // The walk ends at the first item that does not resolve to a FlowElement. That value, such
        // as a field string or null, is returned even if more items remain.
        for (i=0; i<items.length; i++) {
            Object child = get(parent, items[i]);
            if (child instanceof FlowElement) {
                parent = (FlowElement)child;
            } else {
                return child;
            }
        }
        return parent;
    }

    public Object[] getPathNodes(FlowRoot root, String path) {
        if (root == null || path == null) return null;
        ServicePathItem[] items = null;
        try {
            items = parsePath(path);
        } catch (Exception ex) {
        }
        if (items == null) return null;
        // Slots after an early stop stay null. For example, with four items where the second
        // resolves to a field name, nodes[0] and nodes[1] are filled and nodes[2] and nodes[3]
        // stay null.
        Object[] nodes = new Object[items.length];
        FlowElement parent = root;
        int i = 0;
        for (i=0; i<items.length; i++) {
            Object child = get(parent, items[i]);
            nodes[i] = child;
            if (child instanceof FlowElement) {
                parent = (FlowElement)child;
            } else {
                return nodes;
            }
        }
        return nodes;
    }

    public Object get(FlowElement parent, ServicePathItem item) {
        // Non-negative indexes select a child by position and INDEX_NONE selects nothing. Any
        // other index marks a named attribute whose name is the item's type.
        if (item.getIndex() >= 0) {
            return parent.getNodeAt(item.getIndex());
        } else if (item.getIndex() == INDEX_NONE) {
            return null;
        }
        // string attribute in form type, index
        String attr = item.getType();
        if (parent instanceof FlowInvoke) {
            if ("input_map".equals(attr)) {
                return parent.getInputMap();
            } else if ("output_map".equals(attr)) {
                return parent.getOutputMap();
            } else {
                // unknown attribute;
                return null;
            }
        } else if (parent.getParent() instanceof FlowMap) {
            // is mapCopy, mapSet or mapDelete
            String field = null;
            if (parent instanceof FlowMapCopy && "to_field".equals(attr)) {
                field = ((FlowMapCopy)parent).getMapTo();
            } else if (parent instanceof FlowMapCopy &&
                "from_field".equals(attr)) {
                field = ((FlowMapCopy)parent).getMapFrom();
            } else if (parent instanceof FlowMapSet && "field".equals(attr)) {
                field = ((FlowMapSet)parent).getField();
            } else if (parent instanceof FlowMapDelete &&
                "field".equals(attr)) {
                field = ((FlowMapDelete)parent).getField();
            }
            return field;
        } else {
            // invalid case
            return null;
        }
    }

     public Object set(FlowRoot root, Object node, String path) {
        if (root == null || path == null) return null;
        ServicePathItem[] items = null;
        try {
            items = parsePath(path);
        } catch (Exception ex) {
        }
        if (items == null) return null;
        FlowElement parent = root;
        int i = 0;
        // Every item except the last must resolve to a FlowElement. The last item names the slot
        // to replace inside the element reached.
        for (i=0; i<items.length-1; i++) {
            Object child = get(parent, items[i]);
            if (child instanceof FlowElement) {
                parent = (FlowElement)child;
            } else {
                // invalid path
                return null;
            }
        }
        int index = items[items.length-1].getIndex();
        // A positional slot is replaced only when the new value is a FlowElement; the previous
        // child is returned.
        if (index >= 0 && node instanceof FlowElement) {
            FlowElement ret = parent.getNodeAt(index);
            parent.setNodeAt((FlowElement)node, index);
            return ret;
        } else if (index == INDEX_NONE) {
            return null;
        }
        // string attribute in form type, index
        String attr = items[items.length-1].getType();
        // String values replace a field on a map copy, set or delete step, and the old field name
        // is returned. An unmatched attribute changes nothing and returns null.
        if (parent.getParent() instanceof FlowMap &&
            node instanceof String) {
            String field = (String)node;
            String ret = null;
            // is mapCopy, mapSet or mapDelete
            if (parent instanceof FlowMapCopy) {
                if ("to_field".equals(attr)) {
                    ret = ((FlowMapCopy)parent).getMapTo();
                    ((FlowMapCopy)parent).setMapTo(field);
                } else if ("from_field".equals(attr)) {
                    ret = ((FlowMapCopy)parent).getMapFrom();
                    ((FlowMapCopy)parent).setMapFrom(field);
                }
            } else if (parent instanceof FlowMapSet &&
                "field".equals(attr)) {
                ret = ((FlowMapSet)parent).getField();
                ((FlowMapSet)parent).setField(field);
            } else if (parent instanceof FlowMapDelete &&
                "field".equals(attr)) {
                ret = ((FlowMapDelete)parent).getField();
                ((FlowMapDelete)parent).setField(field);
            }
            return ret;
        } else if (parent instanceof FlowInvoke &&
            node instanceof FlowMap)
        {
            FlowMap ret = null;
            // A FlowMap value replaces the invoke's input or output map, and the previous map is
            // returned.
            if ("input_map".equals(attr)) {
                ret = parent.getInputMap();
                parent.setInputMap((FlowMap)node);
            } else if ("output_map".equals(attr)) {
                ret = parent.getOutputMap();
                parent.setOutputMap((FlowMap)node);
            }
            return ret;
        } else {
            // unknown attribute;
            return null;
        }
    }

    /**
     * Returns null when the path does not lead to a String field path, or when that path does not
     * mention bizdoc or resolves inside it. Otherwise it returns the part of the path that fails.
     */
    public String validateMapPath(FlowRoot root, String path, NSRecord bizdoc)
    {
        if (root == null || path == null || bizdoc == null) return null;
        Object mapPathObj = get(root, path);
        if (! (mapPathObj instanceof String)) return null;
        MapWmPathInfo pathInfo =
            MapWmPathInfo.create(((String)mapPathObj));
        if (pathInfo == null) return null;
        WmPathItem[] items = pathInfo.getPathItems();
        String targetName = bizdoc.getNSName().toString();
        int i=0;
        // The last item is excluded because the document name must appear before the field that is
        // looked up in it.
        for (i=0; i<items.length-1; i++) {
            if (targetName.equals(items[i].getNSName())) {
                break;
            }
        }
        // target record not referenced by the path
        if (i >= items.length-1) return null;
        NSRecord parent = bizdoc;
        int k;
        // Walks from bizdoc through the items after the matched name; each intermediate item must
        // be a record. For example, with items a, Doc, b, c and bizdoc named Doc, the match is at
        // index 1 and b is resolved inside Doc. If b is not a record, "a", "Doc" and "b" joined
        // are returned.
        for (k=i+1; k<items.length-1; k++) {
            NSField field =
                NSRecordWmPathProcessor.get(parent, items[k]);
            if (field instanceof NSRecord) {
                parent = (NSRecord)field;
            } else {
                // path is invalid from this item on; return the prefix up to it
                StringBuffer sb = new StringBuffer();
                for (int j=0; j<=k; j++) {
                    sb.append(items[j].toString());
                }
                return sb.toString();
            }
        }
        NSField field =
            NSRecordWmPathProcessor.get(parent, items[items.length-1]);
        // The final item is looked up in the last record reached. If it is missing, the whole
        // original field path is returned.
        if (field == null) {
            // invalid path
            return (String)mapPathObj;
        } else {
            // bizdoc has the field
            return null;
        }
    }

    public static void main(String[] args) {}
}
