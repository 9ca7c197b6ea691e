package com.wm.app.b2b.client;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.app.b2b.client.ns.NSRuntimeException;
import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;

/**
 * Subclass that builds its delegate from a Context; every namespace call is forwarded to that
 * delegate and its NSRuntimeException is unwrapped.
 */
public class OldQuery extends Query
{
    public OldQuery(Context ctx)
    {
        // The delegate is assigned first because refreshSchemaRegistry below calls through it.
        nsQuery = new NSQuery(ctx);
        
        // try to refresh schema registry if server version is atleast 3.5
        try {
            // Any failure here, including from getServerVersion, is swallowed, so construction
            // never fails because of the refresh.
            if(ctx.getServerVersion() >= 3.5)
                refreshSchemaRegistry();
        } catch (Exception e) {}
    }
    
    /**
     * Return the underlying Namespace for this Query object.
     *
     * @return the namespace object corresponding to the underlying server
     */
    public Namespace getNamespace()
    {
        return nsQuery;
    }

    /**
     * Return the root interface that represents the namespace
     * of the server to which this Query object is connected.
     */
    public NSInterface getRootNode() throws ServiceException
    {
        try {
            return nsQuery.getRootNode();
        } catch (NSRuntimeException e) {
            // The wrapped ServiceException is thrown in place of the runtime wrapper, so callers
            // only have to handle the checked type.
            throw e.se;
        }
    }

    public IData makeNode(NSNode node) throws ServiceException
    {
        try {
            return nsQuery.makeNode(node);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Determine whether a node exists within this server's Namespace.
     *
     * @return true if the node exists, false if it doesn't exist.
     */
    public boolean nodeExists(NSName name) throws ServiceException
    {
        try {
            return nsQuery.nodeExists(name);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Returns the NSNode object for the specified node.
     *
     * @return an NSNode object corresponding to the fully resolved node.
     */
    public NSNode getNode(NSName name) throws ServiceException
    {
        try {
            return nsQuery.getNode(name);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Persist the supplied node to the active namespace. 
     */
    public void putNode(NSNode node, boolean unlock) throws ServiceException
    {
        try {
            nsQuery.putNode(node, unlock);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    public void deleteNode(NSNode node) throws ServiceException
    {
        try {
            nsQuery.deleteNode(node);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    public void copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName) throws ServiceException
    {
        try {
            nsQuery.copyNode(oldNSNode, newNSPackage, newNSName);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /*
     * Move the node to the given package and name; the lock state is not preserved.
     */
    public void moveNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName) throws ServiceException
    {
        try {
            // The lock-state flag is always false here, so a moved node never keeps its lock;
            // Query.moveNode lets the caller choose.
            nsQuery.moveNode(oldNSNode, newNSPackage, newNSName, false);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }


    public byte[] exportNode(NSNode node) throws ServiceException
    {
        try {
            return nsQuery.exportNode(node);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    public byte[] exportPackage(NSPackage nsPackage) throws ServiceException
    {
        try {
            return nsQuery.exportPackage(nsPackage);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Create a new service object.
     *
     * @return a new service object corresponding to the arguments
     */
    public NSService createService(NSPackage pkg, NSName name, NSServiceType type) throws ServiceException
    {
        try {
            return nsQuery.createService(pkg, name, type);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * No try block: the shown signature declares no ServiceException, so an NSRuntimeException
     * from the delegate propagates unchanged.
     */
    public NSInterface createInterface(NSPackage pkg, NSName name)
    {
        return nsQuery.createInterface(pkg, name);
    }

    public NSPackage createPackage(String name) throws ServiceException
    {
        try {
            return nsQuery.createPackage(name);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Get the NSPackage object for the specified package.
     *
     * @param name Name of the package to get
     */
    public NSPackage getPackage(String name) throws ServiceException
    {
        try {
            return nsQuery.getPackage(name);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Gets an array holding all the NSPackages from the server.
     */
    public NSPackage[] getAllPackages() throws ServiceException
    {
        try {
            return nsQuery.getAllPackages();
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Find the nodes within this package.
     *
     * @param pack package to search
     * @return array of nodes.
     */
    public NSNode[] getNodes(NSPackage pack) throws ServiceException
    {
        try {
            // A null type array is passed for types, and any NSRuntimeException from getRootNode
            // or getNodes is unwrapped.
            return getRootNode().getNodes(pack, (NSType[])null);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Get the nodes from the specified root directory.  The best way to get an
     * instance of the root directory is via the getRootNode method.  You can
     * filter on package and/or node type.
     *
     * @param root fully qualified directory to search for nodes
     * @param pack package to search
     * @param types type of nodes to return
     */
    public NSNode[] getNodes(NSInterface root, NSPackage pack, NSType[] types) throws ServiceException
    {
        try {
            return nsQuery.getNodes(root, pack, types);
        } catch (NSRuntimeException e) {
            throw e.se;
        }
    }

    /**
     * Clear the local cache of node and package information.
     */
    public void clearCache()
    {
        // Only the local client-side cache is cleared; nothing is sent to the server by this call.
        nsQuery.clearCache();
    }

    /**
     * Refresh schema registry cache on the server.
     */
    public void refreshSchemaRegistry()
    {
        nsQuery.refreshSchemaRegistry();
    }
}
