package com.wm.lang.ns;

import com.wm.util.coder.StringCodable;

import java.util.Hashtable;

/**
 * The name of a namespace node: <code>folder.sub:node</code> for a node, or a dotted folder name
 * <code>folder.sub</code>. Instances are interned by <code>create</code>, so equal names are the
 * same object and may be compared with <code>==</code>.
 */
public final class NSName implements java.io.Serializable, StringCodable
{
    /**
     * Names are never removed, so the table grows with every distinct name created.
     */
    private static final Hashtable names = new Hashtable();

    private final String fullName;
    private final String ifcName;
    private final String nodeName;

    private NSName(String fullName)
    {
        this.fullName = fullName;
        int i = fullName.lastIndexOf(':');
        // a folder name without ':' is its own interface; its node name is its last part
        ifcName = (i < 0) ? fullName : fullName.substring(0, i);
        // For example, "a.b:c" gives interface "a.b" and node "c"; the folder "a.b" gives
        // interface "a.b" and node "b"; "abc" gives node "abc".
        if (i < 0)
            i = fullName.lastIndexOf('.');
        nodeName = fullName.substring(i + 1);
    }

    /**
     * Returns the shared NSName for a full name, or null for a null name.
     */
    public static NSName create(String name)
    {
        if (name == null)
            return null;
        // Lookup and insert happen under one lock, so concurrent creates of the same name return
        // one instance; == comparison depends on this.
        synchronized (names) {
            NSName n = (NSName)names.get(name);
            if (n == null) {
                n = new NSName(name);
                names.put(name, n);
            }
            return n;
        }
    }

    /**
     * Returns the NSName of the node <code>node</code> in the folder <code>iface</code>.
     */
    public static NSName create(String iface, String node)
    {
        // An empty part drops the ':'. For example, ("", "x") gives "x" and ("a.b", null) gives
        // "a.b".
        if (iface == null || iface.length() == 0)
            return create(node);
        if (node == null || node.length() == 0)
            return create(iface);
        return create(iface + ":" + node);
    }

    public String getFullName()
    {
        return fullName;
    }

    /**
     * Returns the name of the folder that holds this node; for a folder name, the folder itself.
     */
    public NSName getInterfaceName()
    {
        // For a folder name this returns this same instance.
        return create(ifcName);
    }

    public String getNodeName()
    {
        return nodeName;
    }

    /** The coders write a name as its full name. */
    public String getValue()
    {
        return fullName;
    }

    public String toString()
    {
        return fullName;
    }

    public boolean equals(Object o)
    {
        return (o instanceof NSName) && fullName.equals(((NSName)o).fullName);
    }

    public int hashCode()
    {
        return fullName.hashCode();
    }

    private Object readResolve()
    {
        // Deserialising would build a new instance; this swaps in the interned one so == stays
        // valid.
        return create(fullName);
    }
}
