package com.wm.app.b2b.client;

import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.app.b2b.client.ns.NSRuntimeException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;

/**
 * Query is a class that represents the Integration Server namespace.
 * A Query object is used to navigate the list of available nodes (packages, services, schemas,
 * interfaces, triggers, etc.) on an Integration Server.
 * Internally, the class keeps a reference to an object that implements the
 * com.wm.lang.ns.Namespace interface.
 * <p>Calling a Query method using this object is equivalent to invoking the Query methods specified
 * by the Namespace class.
 *
 */
public class Query {

  /**
   * Delegate for every namespace operation; it stays null after the no-argument constructor, so
   * methods then throw NullPointerException.
   */
  NSQuery nsQuery;
  /**
   * Set only by the WmConnection constructor; it stays 0.0 for the other constructors.
   */
  double serverVersion;

  /**
   * Reads the server version from the connection parameters and refreshes the schema registry when
   * the version is 3.5 or later.
   */
  public Query(WmConnection ctx) {
    this.nsQuery = new NSQuery(ctx);

    // try to refresh schema registry if server version is atleast 3.5
    try {
      WmConnectionParms parms = ctx.getConnectionParms();
      // When the "$version" argument is absent the default "3.6" is used, so the refresh still
      // runs.
      String sVersion = parms.getArg("$version", "3.6");
      if (sVersion != null) {
        // A non-numeric version makes valueOf throw; the catch below then skips the refresh and
        // serverVersion stays 0.0.
        this.serverVersion = Double.valueOf(sVersion).doubleValue();
      }

      // Double comparison: "3.5" passes and "3.49" does not. Errors from the refresh are swallowed
      // like the parse errors.
      if (this.serverVersion >= 3.5)
        refreshSchemaRegistry();
    } catch (Exception e) {
    }
  }

  /**
   * Leaves nsQuery null; callers must not use this instance until a delegate exists.
   */
  public Query() {
  }

  /**
   * Same refresh rule as the WmConnection constructor, but the version comes from the Context and
   * serverVersion is not set.
   */
  public Query(Context ctx) {
    this.nsQuery = new NSQuery(ctx);

    // try to refresh schema registry if server version is atleast 3.5
    try {
      if (ctx.getServerVersion() >= 3.5)
        refreshSchemaRegistry();
    } catch (Exception e) {
    }
  }

  /**
   * Resets the context with new or changed settings.
   */
  public void setContext(WmConnection ctx) {
    // Throws NullPointerException when the instance was built with the no-argument constructor.
    nsQuery.setContext(ctx);
  }

  /**
   * Return the underlying Namespace for this Query object.
   *
   * @return the namespace object corresponding to the underlying server
   */
  public Namespace getNamespace() {
    return this.nsQuery;
  }

  /**
   * Return the root interface that represents the namespace
   * of the server to which this Query object is connected.
   */
  public NSInterface getRootNode() throws ServiceException {
    try {
      return this.nsQuery.getRootNode();
    } catch (NSRuntimeException e) {
      // Unwraps the runtime wrapper so callers handle only the checked ServiceException.
      throw e.se;
    }
  }

  public NSNode createNSNode(Values nodeValues, NSPackage nsPackage, Values out)
      throws ServiceException {
    try {
      return this.nsQuery.createNSNode(nodeValues, nsPackage, out);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData makeNode(NSNode node) throws ServiceException {
    try {
      return this.nsQuery.makeNode(node);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData makeNodes(IData nodesData) throws ServiceException {
    try {
      return this.nsQuery.makeNodes(nodesData);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Determine whether a node exists within this server's Namespace.
   *
   * @return true if the node exists, false if it doesn't exist.
   */
  public boolean nodeExists(NSName name) throws ServiceException {
    try {
      return this.nsQuery.nodeExists(name);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData nodeExists(NSName[] names) throws ServiceException {
    try {
      return this.nsQuery.nodeExists(names);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Returns the NSNode object for the specified node.
   *
   * @return an NSNode object corresponding to the fully resolved node.
   */
  public NSNode getNode(NSName name) throws ServiceException {
    try {
      return this.nsQuery.getNode(name);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Persist the supplied node to the active namespace.
   */
  public void putNode(NSNode node, boolean unlock) throws ServiceException {
    try {
      this.nsQuery.putNode(node, unlock);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public void deleteNode(NSNode node) throws ServiceException {
    try {
      this.nsQuery.deleteNode(node);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Delete a node; if shouldCascade is true, its descendants are deleted as well.
   * @param node The root-most node within the branch to be deleted.
   */
  public void deleteNode(NSNode node, boolean shouldCascade) throws ServiceException {

    try {
      // The cascade behaviour is decided by the delegate; this call only forwards the flag.
      nsQuery.deleteNode(node, shouldCascade);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData deleteNodes(IData input) throws ServiceException {
    try {
      return this.nsQuery.deleteNodes(input);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public void copyNode(NSNode oldNSNode, NSPackage newNSPackage,
      NSName newNSName) throws ServiceException {
    try {
      this.nsQuery.copyNode(oldNSNode, newNSPackage, newNSName);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Unlike the three-argument copyNode, this overload returns the delegate's IData result.
   */
  public IData copyNode(NSNode oldNSNode, NSPackage newNSPackage,
      NSName newNSName, boolean shouldCascade) throws ServiceException {
    try {
      return this.nsQuery.copyNode(oldNSNode, newNSPackage, newNSName,
          shouldCascade);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData copyNodes(IData input) throws ServiceException {
    try {
      return this.nsQuery.copyNodes(input);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /*
   * Move the node to the given package and name.
   */
  public void moveNode(NSNode oldNSNode, NSPackage newNSPackage,
      NSName newNSName, boolean preserveLockState) throws ServiceException {
    try {
      this.nsQuery
          .moveNode(oldNSNode, newNSPackage, newNSName, preserveLockState);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public IData moveNodes(IData input) throws ServiceException {
    try {
      return this.nsQuery.moveNodes(input);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public byte[] exportNode(NSNode node) throws ServiceException {
    try {
      return this.nsQuery.exportNode(node);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  public byte[] exportPackage(NSPackage nsPackage) throws ServiceException {
    try {
      return this.nsQuery.exportPackage(nsPackage);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Create a new service object.
   *
   * @return a new service object corresponding to the arguments
   */
  public NSService createService(NSPackage pkg, NSName name,
      NSServiceType type) throws ServiceException {
    try {
      return this.nsQuery.createService(pkg, name, type);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Create a new trigger object.
   *
   * @return a new trigger object corresponding to the arguments
   */
  public NSTrigger createTrigger(NSPackage pkg, NSName name)
      throws ServiceException {
    try {
      return this.nsQuery.createTrigger(pkg, name);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * No ServiceException is declared, so runtime exceptions from the delegate are not unwrapped.
   */
  public NSInterface createInterface(NSPackage pkg, NSName name) {
    return this.nsQuery.createInterface(pkg, name);
  }

  public NSPackage createPackage(String name) throws ServiceException {
    try {
      return this.nsQuery.createPackage(name);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Get the NSPackage object for the specified package.
   *
   * @param name Name of the package to get
   */
  public NSPackage getPackage(String name) throws ServiceException {
    try {
      return this.nsQuery.getPackage(name);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Gets an array holding all the NSPackages from the server.
   */
  public NSPackage[] getAllPackages() throws ServiceException {
    try {
      return this.nsQuery.getAllPackages();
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
  public NSNode[] getNodes(NSPackage pack) throws ServiceException {
    try {
      // Any ServiceException thrown by getRootNode passes straight through; NSRuntimeException
      // from either call is unwrapped.
      return getRootNode().getNodes(pack, (NSType[]) null);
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
  public NSNode[] getNodes(NSInterface root, NSPackage pack, NSType[] types)
      throws ServiceException {
    try {
      return this.nsQuery.getNodes(root, pack, types);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Get the node stubs in the given folder for the specified node types and package.
   * @param root    folder to search
   * @param types   Array of types of nodes to return
   */
  public NSNode[] getNodeStubs(NSInterface root, NSPackage pkg, NSType types[])
      throws ServiceException {
    try {
      return this.nsQuery.getNodeStubs(root, pkg, types);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Register a listener for changes to the given namespace node.
   *
   * @param nsNodeListener the listener to register
   */
  public void registerNSNodeListener(Object nsNodeListener, NSNode nsNode)
      throws ServiceException {
    try {
      this.nsQuery.registerNSNodeListener(nsNodeListener, nsNode);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Unregister the given listeners from the given namespace nodes.
   */
  public void unregisterNSNodesListeners(Object targets[], NSNode nodes[])
      throws ServiceException {
    try {
      this.nsQuery.unregisterNSNodesListeners(targets, nodes);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * Unregister a listener from the given namespace node.
   */
  public void unregisterNSNodeListener(Object nsNodeListener, NSNode nsNode)
      throws ServiceException {
    try {
      this.nsQuery.unregisterNSNodeListener(nsNodeListener, nsNode);
    } catch (NSRuntimeException e) {
      throw e.se;
    }
  }

  /**
   * The cache methods below declare no checked exception and are passed straight to the delegate.
   */
  public void setCacheSize(int newSize) {
    this.nsQuery.setCacheSize(newSize);
  }

  public int getCacheSize() {
    return this.nsQuery.getCacheSize();
  }

  public void sweepCache(String packageName) {
    this.nsQuery.sweepCache(packageName);
  }

  public void sweepCache() {
    this.nsQuery.sweepCache();
  }

  /**
   * Clear the local cache of node and package information.
   */
  public void clearCache() {
    this.nsQuery.clearCache();
  }

  /**
   * Clear the local cache of package information.
   */
  public void clearPackageCache() {
    this.nsQuery.clearPackageCache();
  }

  /**
   * Refresh schema registry cache on the server.
   */
  public void refreshSchemaRegistry() {
    this.nsQuery.refreshSchemaRegistry();
  }

  public void touchNode(NSNode node) {
    this.nsQuery.touchNode(node);
  }

  public NSNode refreshNode(NSNode node) {
    return this.nsQuery.refreshNode(node);
  }

  public void uncacheNode(NSName name) {
    this.nsQuery.uncacheNode(name);
  }

}
