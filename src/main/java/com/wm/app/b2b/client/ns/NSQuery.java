/*
 * Gives the client a view of a server namespace: it reads nodes and packages through remote
 * service calls on a wrapped connection and keeps what it fetched in two caches. Single lookups go
 * through getNode, which returns root for a null name, then checks the node cache, and only then
 * asks the server. Listings fetch a whole interface and sort it. Write calls (putNode, makeNode,
 * deleteNode, moveNode) invoke the server and then update the node cache. Packages are kept in a
 * per-instance table keyed by name, while nodes go to NodeCache.getInstance() under keys holding
 * this query and the node name.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.Hashtable;

public class NSQuery extends Namespace {
	/**
	 * Performs every server invocation in this class. It is built from either a WmConnection or a
	 * Context, and setContext swaps the connection inside it without clearing any cache.
	 */
	private ContextWrapper		context;
	/**
	 * Maps a package name to its NSPackage. serverGetPackages fills it and getPackage reads it;
	 * entries leave only through clearPackageCache, clearCache or deletePackage.
	 */
	private Hashtable			packagesCache	= new Hashtable(11);
	/**
	 * Root interface, created with a null package and returned by getNode(null). clearCache
	 * replaces it, so children that serverGetNodes inserted into the old root are dropped.
	 */
	NSInterface			root	= ClientInterface.create(this, null);

	/**
	 * Service names for fetching one full node, listing full nodes, and listing lightweight node
	 * summaries.
	 */
	final NSName			svcGetNode		= NSName.create("wm.server.ns:getNode");
	final NSName			svcGetNodes		= NSName.create("wm.server.ns:getNodes");
	final NSName			svcGetNodeList	= NSName.create("wm.server.ns:getNodeList");

	/**
	 * The registry service and the output key that holds the schema registry document.
	 */
	final NSName			svcGetRegistry	= NSName.create("wm.server.schema:getRegistry");
	final String			REGISTRY		= "registry";

	public NSQuery(WmConnection ctx){
		context = new ContextWrapper(ctx);
	}

	public NSQuery(Context ctx){
		context = new ContextWrapper(ctx);
	}

	/**
	 * Clears the node cache and the package table and rebuilds root, so the next lookups all go
	 * back to the server.
	 */
	public void clearCache(){
		getNodeCache().clearCache();
		getPackagesCache().clear();
		root = ClientInterface.create(this, null);
		System.gc();
	}

	public void setContext(WmConnection ctx){
		context.setContext(ctx);
	}

	/**
	 * Sends one named input and returns the whole output. invoke2 and invoke3 instead pull a
	 * single Values[] out of the output by key rn, and yield null when that key is absent.
	 */
	private Values invoke1(NSName svc, String n, Object v) {
		return context.invoke(svc, n, v);
	}

	Values[] invoke2(NSName svc, String n, Object v, String rn) {
		Values rv = context.invoke(svc, n, v);
		return (Values[]) rv.get(rn);
	}

	Values[] invoke3(NSName svc, Values invals, String rn) {
		Values rv = context.invoke(svc, invals);
		return (Values[]) rv.get(rn);
	}

	/**
	 * Converts the parent's interface name to a string for the "interface" request input; a null
	 * parent sends null.
	 */
	public String getIntName(NSName parent) {
		if (parent == null)
		{
			return null;
		}
		return parent.getInterfaceName().toString();
	}

	/**
	 * Calls the registry service with an empty input and installs the returned document. If there
	 * is no "registry" key, or its value is null, the current registry stays as it is.
	 */
	public void refreshSchemaRegistry(){
		IData result = context.invoke(svcGetRegistry.getFullName(), null,
			IDataFactory.create(0));
		IDataCursor cursor = result.getCursor();
		if (cursor.first(REGISTRY))
		{
			IData data = (IData) cursor.getValue();
			if(data != null){
				SchemaRegistry.setIData(data);
			}
		}
	}

	/**
	 * Lists the full nodes under parent. Each returned name is looked up in the node cache first,
	 * so existing instances are reused, and a new node is built from the server values only on a
	 * miss. Every entry is then inserted into the parent interface. Returns null when the output
	 * has no "nodes" array.
	 */
	public NSNode[] serverGetNodes(NSName parent, NSPackage pkg,  NSType[] filter){
		Values in = new Values();
		in.put("interface", getIntName(parent));
		if (pkg != null)
		{
			String pkgName = pkg.getName();
			// A null or empty package name is left out of the request entirely.
			if ((pkgName != null) && (pkgName.length()> 0))
			{
				in.put("package", pkgName);
			}
		}
		if (filter != null)
		{
			in.put("filter", filter);
		}
		Values[] node = invoke3(svcGetNodes, in, "nodes");
		if (node == null)
		{
			return null;
		}
		
		// getNode resolves a null parent to root, so top-level listings insert their children into
		// the root interface; the cast requires a ClientInterface.
		ClientInterface parentInterface = (ClientInterface) getNode(parent);
		NSNode[] ret = new NSNode[node.length];
		for (int i = 0; i < node.length; i++) {
			Values v = node[i];
			NSName nm = NSName.create(v.getString("node_nsName"));
			ret[i] = getNodeCache().get(createKey(nm));
			if(ret[i] == null){
				// No lock status is passed here because out is null; only a non-null result is
				// cached.
				ret[i] = createNSNode(v, pkg, null);
				if(ret[i] != null) {
					getNodeCache().cacheNode(createKey(nm), ret[i]);
				}
			}
			//insert into parent's hashtable
			parentInterface.insertNode(ret[i]);
		}
		return ret;
	}
	
	private NodeCache.ServerAndNameKey createKey(NSName aName){
		return new NodeCache.ServerAndNameKey(this, aName);
	}

	/**
	 * Lists lightweight stubs through the node-list service. It uses the same request inputs as
	 * serverGetNodes but builds NSNodeStub objects straight from the summary values and never
	 * reads or fills the node cache.
	 */
	public NSNode[] serverGetNodeStubs(NSName parent, NSPackage pkg,  NSType[] filter){
		Values in = new Values();
		in.put("interface", getIntName(parent));
		if (pkg != null)
		{
			String pkgName = pkg.getName();
			if ((pkgName != null) && (pkgName.length()> 0))
			{
				in.put("package", pkgName);
			}
		}
		if (filter != null)
		{
			in.put("filter", filter);
		}
		Values[] node = invoke3(svcGetNodeList, in, "nodeList");
		if (node == null)
		{
			return null;
		}
		
		getNode(parent);
		NSNode[] ret = new NSNode[node.length];
		for (int i = 0; i < node.length; i++) {
			Values nodeValues = node[i];
			
			NSName name = NSName.create(nodeValues.getString("node_nsName"));
			NSType type = NSType.create(nodeValues.getString("node_type"));
			
			NSNodeStub stub;
			
			// The stub kind follows node_type: services keep a service type parsed from the same
			// values, records get an event description and a publishable flag, triggers get their
			// enabled state, and all other types get a plain stub.
			if (type.equals(NSService.TYPE))
			{
				NSServiceType svcType = NSServiceType.create(nodeValues);
				stub = new NSNodeStub(pkg, name, type, svcType);
			}
			else if (type.equals(NSRecord.TYPE))
			{
				stub = new NSRecordStub(pkg, name, type);
				// Retrieve the event description of the record
				Object edValue = nodeValues.get("eventDescription");
				// A missing eventDescription leaves the record stub with a null description.
				EventDescription ed = edValue!=null ? EventDescription.create((Values)edValue) : null;
				((NSRecordStub)stub).setEventDescription(ed);
				
				// see if the node is a publishable record
				Boolean notificationFlag = (Boolean)nodeValues.get("NotificationDocument");
				((NSRecordStub)stub).setNotificationRecordFlag(notificationFlag);
			}
			else if (type.equals(NSTrigger.TYPE))
			{
				stub = new NSTriggerStub(pkg, name, type, nodeValues);
			}
			else
			{
				stub = new NSNodeStub(pkg, name, type);
			}
			
			// LOCK_STATUS is optional; when it is absent the stub keeps its default gLockState.
			Integer lockStatusInteger = (Integer)nodeValues.get("LOCK_STATUS");
			if (lockStatusInteger != null) {
				int lockType = lockStatusInteger.intValue();
				stub.gLockState = lockType; 
			}
			
			ret[i] = stub;
		}
		return ret;
	}
	
	public void stubNode(NSNode node){
		getNodeCache().stubNode(node);
	}

	/**
	 * Builds a node through NSNodeFactory from one node's values. Lock status is read from the
	 * outer call output out, not from nodeValues, so a caller that passes null (as serverGetNodes
	 * does) leaves the lock state unset.
	 */
	public NSNode createNSNode(Values nodeValues, NSPackage nsPackage, Values out) {
		String nodeType = nodeValues.getString("node_type");
		NSType type = null;
		
		// Only "service" combines svc_type and svc_subtype into a service type; any other
		// node_type string is turned into a type directly.
		if (nodeType.equals("service")) {
			String serviceType = nodeValues.getString("svc_type");
			String serviceSubType = nodeValues.getString("svc_subtype");
			type = NSServiceType.create(serviceType, serviceSubType);
		}
		else {
			type = NSType.create(nodeType);
		}

		Integer lockStatusInteger = null;
		if (out != null) {
			lockStatusInteger = (Integer)out.get("LOCK_STATUS");
		}

		NSNode node = NSNodeFactory.getInstance().create(type, this, nodeValues, context);
		
		// In the case of an NSInterface, we're going to give it its assigned package.
		if((node instanceof NSInterface) && (nsPackage != null)) {
			node.setPackage(nsPackage);
		}
		
		/* set the lock type (if there is one) */
		if (lockStatusInteger != null) {
			int lockType = lockStatusInteger.intValue();
			node.gLockState = lockType; 
		}

		return node;
	}
	
	/**
	 * Checks the cache first, then asks the server for the node by its string name. The result is
	 * cached under the requested name only when a node is built.
	 */
	public NSNode serverGetNode(NSName nsName){
		NSNode existingNode = getNodeCache().get(createKey(nsName));
		if(existingNode != null){
			return existingNode;
		}
		NSNode node = null;
		try{
			Values out = invoke1(svcGetNode, "name", nsName.toString());
			Values nodeValues = (Values) out.get("node");
			// A missing or empty "node" means the name does not exist on the server, so null is
			// returned and nothing is cached.
			if (nodeValues == null || nodeValues.isEmpty()){
				return null;
			}
			node = createNSNode(nodeValues, null, out);
			getNodeCache().cacheNode(createKey(nsName), node);

		}
		catch (NSRuntimeException nsr){
			// a node that cannot be fetched is reported as missing
			return null;
		}
		return node;
	}
	
	/**
	 * Asks the server for its enabled packages. A name already in the table returns the cached
	 * instance, so repeated calls keep object identity; new names become Package objects and are
	 * added. Names the server no longer reports stay in the table.
	 */
	public NSPackage[] serverGetPackages(){
		Values out = Values.use(context.invoke(
				"wm.server.ns:getEnabledPackages", null, null));
		Values[] pkgsDataFromServer = (Values[])out.get("packages");
		String pkgNameFromServer;
		NSPackage[] allNSPackages = new NSPackage[pkgsDataFromServer.length];
		for(int i=0; i<allNSPackages.length; i++){
			pkgNameFromServer = pkgsDataFromServer[i].getString("pkg_name");
			Object cachedPackage = getPackagesCache().get(pkgNameFromServer);
			
			if(cachedPackage == null) {
				allNSPackages[i] = new Package(this, pkgsDataFromServer[i]);
				getPackagesCache().put(allNSPackages[i].getName(), allNSPackages[i]);
			}
			else{
				allNSPackages[i] = (NSPackage)cachedPackage;
			}
			
		}
		return allNSPackages;
	}

	/**
	 * Sorts the result of serverGetNodes with QuickSort.sort before returning it.
	 */
	public NSNode[] getNodes(NSInterface ifc, NSPackage pkg, NSType[] filter) {
		NSNode[] node = serverGetNodes(ifc.getNSName(), pkg, filter);
		return (NSNode[])QuickSort.sort(node);
	}

	public NSNode[] getNodeStubs(NSInterface ifc, NSPackage pkg, NSType[] filter) {
		NSNode[] node = serverGetNodeStubs(ifc.getNSName(), pkg, filter);
		return (NSNode[])QuickSort.sort(node);
	}

	public NSInterface getRootNode() {
		return root;
	}
    
    /**
     * Resolves a name in three steps: null gives root, then the node cache, then serverGetNode,
     * which can return null.
     */
    public NSNode getNode(NSName name) {
        if (name == null) {
            return root;
        }
        NSNode cachedNode = getCachedNode(name);
        if (cachedNode != null) {
            return cachedNode;
        } 
        return serverGetNode(name);
    }
    
    private NSNode getCachedNode(NSName name) {
    	return getNodeCache().get(createKey(name));
    }
    
	public IData getNodes(NSName[] names) {
		if (names == null) {
			return null;
		}
		throw new UnsupportedOperationException();
	}

	public void putNode(NSNode node) {
		putNode(node, false);
	}
	
	/**
	 * Removes the node from the cache (and unregisters its listeners) before sending it, then
	 * caches the same object again once the call returns. If the invocation throws, the node stays
	 * out of the cache.
	 */
	public void putNode(NSNode node, boolean unlock) {
		NodeCache.ServerAndNameKey key = createKey(node.getNSName());
		getNodeCache().uncacheAndUnregisterNode(key, node);
		Values in = node.getValues();
		// With unlock set, UNLOCK_REQUIRED "true" is added to the values taken from the node.
		if (unlock) {
			in.put("UNLOCK_REQUIRED", "true");
		}
		context.invoke("wm.server.ns:putNode", null, in.getIData());
		//cache the node again once it has been saved
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
	}

	/**
	 * Requests creation with LOCK_REQUIRED "true" and caches the passed node right away, so a
	 * later getNode returns this same instance. Returns the server output.
	 */
	public IData makeNode(NSNode node) {
		Values in = node.getValues();
		in.put("LOCK_REQUIRED", "true");
		Values out = Values.use(context.invoke("wm.server.ns:makeNode", null,
				in.getIData()));
		//cache it here cause the guy who is creating the node is immediately potentially going to edit it
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
		return out;
	}
	
	public IData makeNodes(IData nodesData) {
		Values out = Values.use(context.invoke("wm.server.nsimpl:makeNodes", null,
				nodesData));
		return out;
	}

	/**
	 * The name is sent under the key "service" whatever the node type. Only the exact status
	 * "true" gives true; a missing or different status gives false.
	 */
	public boolean nodeExists(NSName name) {
		Object[][] pairs = { { "service", name } };
		String serviceName = "wm.server.ns:nodeExists";
		Values out = Values.use(context.invoke(serviceName, null,
				new Values(pairs).getIData()));
		String status = out.getString("status");
		if (status == null) {
			return false;
		} else if (status.equals("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	public IData nodeExists(NSName[] nsnames){
		throw new UnsupportedOperationException();
	}

	public void deleteNode(NSNode node) {
		deleteNode(node, false);
	}
	
	/**
	 * Sends the node name and its package name. The cache entry is removed only after the server
	 * call, so a failing delete leaves the node cached.
	 */
	public void deleteNode(NSNode node, boolean shouldCascade) {
		NSName name = node.getNSName();
		Object[][] pairs = { { "node_nsName", name},
				{ "node_pkg", node.getPackage().getName() } };
		IData input = IDataFactory.create(pairs);
		// The cursor is moved to the end so that insertAfter appends isCascaded after the two
		// existing pairs; only publishable records carry the flag.
		if(ClientRecord.isPublishableRecord(node)) {
			IDataCursor cursor = input.getCursor();
			cursor.last();
			cursor.insertAfter("isCascaded", new Boolean(shouldCascade));
			cursor.destroy();
		}
		context.invoke("wm.server.ns:deleteNode", null, input);
		getNodeCache().uncacheAndUnregisterNode(createKey(name), node);
	}
	
	public IData deleteNodes(IData input) {
		return context.invoke("wm.server.nsimpl:deleteNodes", null, input);
	}

	public void copyNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName) {
		copyNode(oldNSNode, newNSPackage, newNSName, false);
	}

	/**
	 * Sends source, target package and target name, appending isCascaded only for publishable
	 * records, as deleteNode does. The cache is not touched, so the copy is fetched on its first
	 * getNode. The void overload passes false.
	 */
	public IData copyNode(NSNode oldNSNode,
						  NSPackage newNSPackage,
						  NSName newNSName,
						  boolean shouldCascade) {
		Object[][] pairs = { { "source", oldNSNode.getNSName() },
					 		 { "targetpkg", newNSPackage.getName() },
					 		 { "target", newNSName}};
		IData input = IDataFactory.create(pairs);
		if(ClientRecord.isPublishableRecord(oldNSNode)) {
			IDataCursor cursor = input.getCursor();
			cursor.last();
			cursor.insertAfter("isCascaded", new Boolean(shouldCascade));
			cursor.destroy();
		}
		return context.invoke("wm.server.ns:copyNode", null, input);
	}
	
	public IData copyNodes(IData input) {
		return context.invoke("wm.server.nsimpl:copyNodes", null, input);		
	}

	/**
	 * preserveLockState is sent as the string "true" or "false". Only the old name is uncached;
	 * the node under its new name is fetched on the next getNode.
	 */
	public void moveNode(NSNode oldNSNode, NSPackage newNSPackage, NSName newNSName, boolean preserveLockState) {
		NSName oldNSName =  oldNSNode.getNSName();
		Object[][] pairs = { { "source", oldNSName},
							 { "targetpkg", newNSPackage.getName() },
							 { "target", newNSName },
							 { "preserveLockState", String.valueOf(preserveLockState)}};
		context.invoke("wm.server.ns:moveNode", null, new Values(pairs).getIData());
		//uncache old node
		getNodeCache().uncacheAndUnregisterNode(createKey(oldNSName), oldNSNode);
	}

	public IData moveNodes(IData input) {
		return Values.use(context.invoke("wm.server.ns.dependency:moveNodes", null, input));
	}
	
	/**
	 * Returns the "zipdata" bytes from the server output, or null when that key is missing;
	 * exportPackage works the same way for a whole package.
	 */
	public byte[] exportNode(NSNode node) {
		NSName name = node.getNSName();
		Object[][] pairs = { { "nodename", name},
				{ "pkgname", node.getPackage().getName() } };
		String serviceName = "wm.server.ns:exportNode";
		Values out = Values.use(context.invoke(serviceName, null,
				new Values(pairs).getIData()));
		return (byte[]) out.get("zipdata");
	}

	public byte[] exportPackage(NSPackage nsPackage) {
		String name = nsPackage.getName();
		Object[][] pairs = { { "pkgname", name } };
		String serviceName = "wm.server.ns:exportPackage";
		Values out = Values.use(context.invoke(serviceName, null,
				new Values(pairs).getIData()));
		return (byte[]) out.get("zipdata");
	}

	public boolean registerRecord(NSRecord record) throws NSException {
		return false;
	}
	
	public boolean registerSchema(NSSchema schema) throws NSException {
		return false;
	}
	
	/**
	 * Flow services become ClientFlowService, and Java or spec services become ClientService; any
	 * other service type returns null.
	 */
	public NSService createService(NSPackage pkg, NSName name, NSServiceType stype) {
		if (stype.isFlowService()) {
			return ClientFlowService.create(this, pkg, name, context);
		} else if (stype.isJavaService() || stype.isSpecService()) {
			return ClientService.create(this, pkg, name, stype, context);
		}
		return null;
	}

	/**
	 * Builds the minimal data for a new trigger (name, package, trigger type and an empty
	 * "trigger" document) and passes it to ClientTrigger.create, without any server call.
	 */
	public NSTrigger createTrigger(NSPackage pkg, NSName name) throws ServiceException {
		IData data=IDataFactory.create();
		IDataCursor c =data.getCursor();
		c.insertAfter("node_nsName", name);
		c.insertAfter("node_pkg", pkg);
		c.insertAfter("node_type", NSTrigger.TYPE);
		c.insertAfter("trigger",IDataFactory.create());
		c.destroy();

		return ClientTrigger.create(this, data);
	}

	public NSInterface createInterface(NSPackage pkg, NSName name) {
		return ClientInterface.create(this, pkg, name);
	}

	public NSPackage[] getAllPackages() {
		NSPackage[] pkgs = serverGetPackages();
		return (NSPackage[])QuickSort.sort(pkgs);
	}
	
	/**
	 * A full fetch happens only while the table is empty. Once it is filled, a name that is not
	 * present returns null without another fetch.
	 */
	public NSPackage getPackage(String name) {
		if(name==null)
			return null;
		//force getting the packages if they aren't cached yet
		if(getPackagesCache().size() == 0) {
			getAllPackages();
		}
		return (NSPackage)getPackagesCache().get(name);
	}

	public void clearPackageCache() {
		getPackagesCache().clear();
	}	

	public NSPackage createPackage(String name) {
		return null;
	}
	
	/**
	 * Removes only the local table entry; nothing is sent to the server.
	 */
	public void deletePackage(NSPackage pkg) {
		getPackagesCache().remove(pkg.getName());
	}

	//registers node with Listener(s)
	public void registerNSNodeListener(Object listener, NSNode node){
		getNodeCache().registerNSNodeListener(listener, node);
	}


	//unregisters node with Listener(s)
	public void unregisterNSNodeListener(Object listener, NSNode node){
		getNodeCache().unregisterNSNodeListener(listener, node);
	}
	
	//unregisters each listener from the node at the same position; does nothing if the arrays don't match
	public void unregisterNSNodesListeners(Object[] listeners, NSNode[] nodes) throws ServiceException {
		if (listeners == null || nodes == null || listeners.length != nodes.length) return;
		for(int i = 0; i < listeners.length; i++) {
			Object listener = listeners[i];
			getNodeCache().unregisterNSNodeListener(listener, nodes[i]);
		}
	}
	
	public void setCacheSize(int newSize){
		getNodeCache().setCacheSize(newSize);
	}
	
	public int getCacheSize(){
		return getNodeCache().getCacheSize();
	}
	
	public void sweepCache(String pkgName){
		getNodeCache().sweepCache(pkgName);
	}
	
	public void sweepCache(){
		getNodeCache().sweepCache();
	}

	public void touchNode(NSNode node) {
		getNodeCache().touchNode(node);
	}
	
	/**
	 * Does not refresh the passed in node but fetches a new node from the server
	 */
	public NSNode refreshNode(NSNode node){
		// The old node is uncached first so that getNode misses and fetches a fresh instance. The
		// result is null if the server no longer has the node.
		NSName nsName = node.getNSName();
		NSNode newNode = null;
		getNodeCache().uncacheAndUnregisterNode(createKey(nsName), node);
		newNode = getNode(nsName);
		return newNode;
	}
	
	public void uncacheNode(NSName name){
		getNodeCache().uncacheNode(createKey(name));
	}

	/**
	 * Fetched from NodeCache.getInstance() on every call; the keys built by createKey pair this
	 * query with the name.
	 */
	private NodeCache getNodeCache(){
		return NodeCache.getInstance();
	}

	public void flushCachedNodesAssociatedWithPackage(String pkgName) {
		getNodeCache().flushNodesAssociatedWithPackage(pkgName);
	}
	
	public void flushCachedNodesAssociatedWithPackage(NSPackage nsPackage) {
		getNodeCache().flushNodesAssociatedWithPackage(nsPackage.getName());
	}
	
	Hashtable getPackagesCache() {
		return packagesCache;
	}

	void setPackagesCache(Hashtable packagesCache) {
		this.packagesCache = packagesCache;
	}

	/**
	 * The package returned from the client.
	 */
	static class Package extends NSPackage {
		
		/** The query object that created this object */
		private final NSQuery query;
		
		/**
		 * Builds the package from the server values and keeps the query that created it.
		 */
		Package(NSQuery query, Values values) {
			super(values);
			this.query = query;
		}
		
	}
}
