/*
 * Holds the simulator's namespace nodes in one Hashtable keyed by each node's NSName, shared
 * through the single instance returned by current(). putNode stores a node and then calls its
 * register(). deleteNode removes a node and then calls its unregister(). registerSchema,
 * registerRecord and makeNode all store through putNode, but makeNode refuses a name that is
 * already present while putNode replaces it. Packages, services, interfaces and invocation are not
 * modeled: getPackage returns null and the other such operations throw
 * UnsupportedOperationException.
 */
package com.wm.lang.schema.sim;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.sim.resources.DExceptionBundle;
import com.wm.util.Values;

import java.util.Hashtable;

/**
 * A minimal in-memory namespace for the simulator. It is NOT a real
 * Namespace; it keeps its nodes in a table keyed by NSName and only
 * implements the operations the simulator needs. The rest throw
 * UnsupportedOperationException.
 */
public class DNamespace extends Namespace
{

	/**
	 * Created when the class loads; the private constructor makes this the only instance, so every
	 * caller of current() shares one node table.
	 */
	static final DNamespace ns = new DNamespace();

	/**
	 * Maps NSName to NSNode, so lookups depend on NSName's equals and hashCode.
	 */
	Hashtable nodes = new Hashtable(11);

	public static DNamespace current()
	{
		return ns;
	}

	private DNamespace()
	{
	}

	public void putNode(NSNode node)
	{

		// A null node is ignored rather than stored.
		if(node == null)
			return;

		// A node under an existing name replaces the earlier entry.
		nodes.put(node.getNSName(), node);

        // register any dependent nodes of NSNode
        node.register();
	}

	/**
	 * The unlock flag is ignored; this behaves exactly like putNode(node).
	 */
	public void putNode(NSNode node, boolean unlock)
	{
		this.putNode(node);
	}

	public boolean nodeExists(NSName name)
	{
		if(this.nodes.containsKey(name))
			return true;

		return false;
	}

	public NSPackage getPackage(String name)
	{
		return null;
	}

	public NSPackage createPackage(String name)
	{
		throw new UnsupportedOperationException();
	}

	public NSPackage[] getAllPackages()
	{
		throw new UnsupportedOperationException();
	}

	public boolean registerSchema(NSSchema schema) throws NSException
	{
		putNode(schema);
		return true;
	}

	public boolean registerRecord(NSRecord record) throws NSException
	{
		putNode(record);
		return true;
	}

	/**
	 * Returns null whenever it does not throw; callers get no IData back.
	 */
	public com.wm.data.IData makeNode(NSNode node) throws NSException
	{
		if(node == null)
			return null;

        // Unlike putNode, an existing name is never replaced here; the call fails with NODE_EXISTS
        // instead.
        if(this.nodeExists(node.getNSName()))
            throw new NSException(
            	DExceptionBundle.class,
            	DExceptionBundle.NODE_EXISTS,
            	"");

        putNode(node);

        return null;
	}

	public void deleteNode(NSNode node) throws NSException
	{
		// A null node or an unknown name is a no-op, so unregister() runs only for nodes this
		// table actually held.
		if((node == null) || (!this.nodeExists(node.getNSName())) )
			return;

	    this.nodes.remove(node.getNSName());
 		node.unregister();
	}

	public NSInterface getRootNode()
	{
		throw new UnsupportedOperationException();
	}

	public NSService createService(
		NSPackage what,
		NSName there,
		NSServiceType this_)
	{
		throw new UnsupportedOperationException();
	}

	public NSNode getNode(NSName name)
	{
		if(name == null)
			return null;

		// Returns null when no node is stored under the name.
		return (NSNode)this.nodes.get(name);
	}

	public Values invoke(NSService svc, Values input) throws Exception
	{
		throw new UnsupportedOperationException();
	}

	public IData invoke(NSService svc,IData pipeline) throws Exception
	{
		throw new UnsupportedOperationException();
	}

	public NSInterface createInterface(NSPackage pkg, NSName name)
	{
		throw new UnsupportedOperationException();
	}

}
