/*
 * Declares what a folder node must supply to list, filter, insert and delete its child nodes. The
 * name-based constructor fixes the node type to "interface", which getNodeType reports as 1. The
 * values-based constructor takes the type from the stored values through NSNode.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * A folder of a namespace: a node that holds other nodes.
 */
public abstract class NSInterface extends NSNode
{
    public static final String TYPE_KEY = "interface";
    public static final NSType TYPE = NSType.create(TYPE_KEY);

    protected NSInterface(Namespace ns, NSPackage pkg, NSName name)
    {
        super(ns, pkg, name, TYPE);
    }

    protected NSInterface(Namespace ns, Values values)
    {
        super(ns, values);
    }

    public abstract NSNode[] getNodes();

    public abstract NSNode[] getNodes(NSPackage pkg, NSType[] filter);

    public abstract IData[] getNodeList(NSPackage pkg);

    public abstract NSNode[] getNodesByType(NSType[] types);

    public abstract NSNode[] getNodesByType(int type);

    public abstract void insertNode(NSNode node);

    public abstract void deleteNode(NSNode node);
}
