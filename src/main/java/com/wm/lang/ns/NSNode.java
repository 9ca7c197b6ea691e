/*
 * Holds the name, package and type shared by namespace nodes and converts them to and from two
 * stored forms, Values and IData, under the same three keys. Both readers funnel into readNode.
 * readNode accepts either live objects or their string forms: names go through NSName.create,
 * package names are looked up in the owning namespace, and type strings go through NSType.create.
 * The stored-values constructors call the overridable readers, so ns must be assigned before them.
 * Subclass field initialisers run only after those calls.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * The base of every namespace node: its name, package, type and the namespace that holds it,
 * stored under the keys node_nsName, node_pkg and node_type.
 */
public abstract class NSNode implements Sortable, Cloneable
{
    public static final String KEY_NODE_NSNAME = "node_nsName";
    public static final String KEY_NODE_PKG = "node_pkg";
    public static final String KEY_NODE_TYPE = "node_type";

    static final NSType NODE_UNKNOWN_TYPE = NSType.create();

    /** type names by the numbers of getNodeType */
    static final String[] NODE_TYPES = {NSType.UNKNOWN, "interface", "service", "schema", "record"};

    protected Namespace ns;
    public int gLockState;

    NSName nsName;
    NSPackage pkg;
    NSType type;

    protected NSNode(Namespace ns, NSPackage pkg, NSName name, NSType type)
    {
        this.ns = ns;
        this.pkg = pkg;
        this.nsName = name;
        this.type = type;
    }

    protected NSNode(Namespace ns, IData values)
    {
        this.ns = ns;
        // ns is set first because readNode needs it to resolve a package name. setFromData may be
        // a subclass override, which runs here before the subclass's own constructor body.
        setFromData(values);
    }

    protected NSNode(Namespace ns, Values values)
    {
        this.ns = ns;
        setValues(values);
    }

    public NSName getNSName()
    {
        return nsName;
    }

    public void setNSName(NSName name)
    {
        nsName = name;
    }

    public NSType getNodeTypeObj()
    {
        return type;
    }

    /**
     * The node type as a number: 1 interface, 2 service, 3 schema, 4 record, 0 otherwise.
     */
    public int getNodeType()
    {
        // The loop starts at 1, so the unknown name at index 0 is never matched. A null type or no
        // match gives 0.
        for (int i = 1; type != null && i < NODE_TYPES.length; i++)
            if (type.equals(NODE_TYPES[i]))
                return i;
        return 0;
    }

    public static NSType intToNSType(int type)
    {
        // Numbers outside 1 to 4, including 0, give the shared NODE_UNKNOWN_TYPE. For example, 2
        // gives NSType.create("service").
        return (type > 0 && type < NODE_TYPES.length) ? NSType.create(NODE_TYPES[type]) : NODE_UNKNOWN_TYPE;
    }

    public NSPackage getPackage()
    {
        return pkg;
    }

    public void setPackage(NSPackage pkg)
    {
        this.pkg = pkg;
    }

    public Namespace getNamespace()
    {
        return ns;
    }

    /** Registration hooks; a plain node has nothing to register. */
    public boolean register()
    {
        return true;
    }

    public boolean unregister()
    {
        return true;
    }

    public NSReference[] getDependencies()
    {
        return NSReference.REFERENCE_NONE;
    }

    public Values getValues()
    {
        Values v = new Values();
        // A missing name, package or type is put as null under its key rather than left out.
        v.put(KEY_NODE_NSNAME, (nsName != null) ? nsName.getFullName() : null);
        v.put(KEY_NODE_PKG, (pkg != null) ? pkg.getName() : null);
        v.put(KEY_NODE_TYPE, (type != null) ? type.getValue() : null);
        return v;
    }

    public void setValues(Values values)
    {
        if (values == null)
            return;
        readNode(values.get(KEY_NODE_NSNAME), values.get(KEY_NODE_PKG), values.get(KEY_NODE_TYPE));
    }

    public IData getAsData()
    {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // The keys go in the same order as in getValues. Subclasses move the cursor to the last
        // entry and append their own keys after these.
        c.insertAfter(KEY_NODE_NSNAME, (nsName != null) ? nsName.getFullName() : null);
        c.insertAfter(KEY_NODE_PKG, (pkg != null) ? pkg.getName() : null);
        c.insertAfter(KEY_NODE_TYPE, (type != null) ? type.getValue() : null);
        c.destroy();
        return d;
    }

    public void setFromData(IData values)
    {
        if (values == null)
            return;
        IDataCursor c = values.getCursor();
        Object name = IDataUtil.get(c, KEY_NODE_NSNAME);
        Object p = IDataUtil.get(c, KEY_NODE_PKG);
        Object t = IDataUtil.get(c, KEY_NODE_TYPE);
        c.destroy();
        readNode(name, p, t);
    }

    private void readNode(Object name, Object p, Object t)
    {
        // A name may arrive as an NSName or as a string, and a missing name gives null. Any other
        // object fails the cast.
        nsName = (name instanceof NSName) ? (NSName)name : NSName.create((String)name);
        // A package is kept when it is already an NSPackage, otherwise it is looked up by its
        // string form. When p is null or there is no namespace, the previous package stays, and a
        // missing type likewise keeps the previous type.
        if (p instanceof NSPackage)
            pkg = (NSPackage)p;
        else if (p != null && ns != null)
            pkg = ns.getPackage(p.toString());
        if (t instanceof NSType)
            type = (NSType)t;
        else if (t != null)
            type = NSType.create(t.toString());
    }

    public Object clone()
    {
        try {
            // Object.clone gives a shallow copy that shares the name, package, type and namespace
            // with this node. Because the class implements Cloneable, the catch turns an exception
            // that cannot occur into an InternalError.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Orders nodes by full name. */
    public int compare(Sortable other, boolean reverse, int column)
    {
        // other must be an NSNode, or the cast throws, and column is ignored. A missing name
        // compares as the empty string, so it sorts before every named node; for example, "a:x"
        // against "a:y" gives a negative result.
        NSName o = ((NSNode)other).getNSName();
        String a = (nsName == null) ? "" : nsName.getFullName();
        String b = (o == null) ? "" : o.getFullName();
        int c = a.compareTo(b);
        return reverse ? -c : c;
    }

    public String toString()
    {
        // String.valueOf turns a missing name into "null" instead of throwing.
        return String.valueOf(nsName);
    }
}
