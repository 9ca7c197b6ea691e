package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.CachedNSNodeListener;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A cache of NSNodes we know about.
 *
 */
class NodeCache {

    /**
     * Singleton accessor method.
     *
     * @return a singleton instance of the NodeCache.
     */
    public static NodeCache getInstance() { 

        // The instance is created once in the static initializer, so every caller shares the same
        // cache.
        return instance; 

    } 


    /**
     * Key class, wrapping up a combination of server and NSName.
     */
    static class ServerAndNameKey {


        /**
         * Constructs a ServerAndNameKey from a NSQuery and a NSName.
         * @param aServer of  NSQuery.
         * @param aName of  NSName.
         */
        public ServerAndNameKey(NSQuery aServer, NSName aName) {


            // Both fields must be non-null, because equals, hashCode and toString dereference
            // them.
            server = aServer;
            name = aName;


        }


        public boolean equals(Object o) {


            if (this == o)
                return true;
            if (!(o instanceof ServerAndNameKey))
                return false;


            ServerAndNameKey serverAndNameKey = (ServerAndNameKey) o;


            if (!name.equals(serverAndNameKey.name))
                return false;
            if (!server.equals(serverAndNameKey.server))
                return false;


            return true;


        }


        public int hashCode() {


            int result;
            result = server.hashCode();
            // For example, a server hash of 3 and a name hash of 5 give 29 * 3 + 5 = 92.
            result = 29 * result + name.hashCode();
            return result;


        }


        public String toString() {


            // Only the name is printed, so keys for the same name on different servers look
            // identical in logs.
            return name.toString();


        }
        private NSQuery server;
        private NSName name;
    }

    /**
     * Clears the cache of all entries.
     */
    void clearCache() {

        // completely clear
        nodes.clear();
        // Cached nodes are not unregistered and listeners are not told; the entries are only
        // dropped.
        cacheStack.clear();
        nsNodesAndListeners.clear();


    }


    /**
     * Adds an NSNode to the cache.
     *
     * @param aKey of the ServerAndNameKey to use to put the node into the nodes cache.
     * @param node NSNode to cache.
     */
    void cacheNode(ServerAndNameKey aKey, NSNode node) {


        if (shouldLog()) {
            System.out.println("cacheNode: "+aKey);
            System.out.println("cacheLimit: "+cacheSize);
            System.out.println("cacheSize: "+cacheStack.size());
            printCache();
        }

        // The node is stored and registered before touchNode, so it already sits at index 0 when
        // the eviction below runs.
        nodes.put(aKey, node);
        node.register();

        touchNode(node);

        

        //================================
        // Perform LRU expiry here
        //   First checks that we don't have too many nodes in cache.
        //   If we do, then it pulls off the number of extra nodes
        //   off the bottom of the cache.
        //================================  

        if (cacheStack.size() > cacheSize) {

            // With cacheSize 100 and 102 tracked nodes, two nodes must be stubbed.
            int numExtraNodes = cacheStack.size() - cacheSize;
            int numExtraNodesUncached = 0;

            // loop over rest of cache, starting from the end,
            // and uncache nodes until cache is small enough (or
            // or until we run out of nodes to uncache
            for (int i = (cacheStack.size() - 1);
                 numExtraNodesUncached < numExtraNodes && i >= 1;
                 i--)
            {

                // Walking down from the end means a removal at i never shifts the lower indices
                // still to visit. Index 0 is never evicted, and a vetoed node is skipped without
                // being counted, so the stack can stay above the limit.
                boolean nodeUncached = stubNodeAt(i);

                if (nodeUncached)
                    numExtraNodesUncached++;
            }
        }

        if (shouldLog()) {
            printCache();
        }

    }


    /**
     * Returns an NSNode from the cache.
     *
     * @param aKey of ServerAndNameKey to get the NSNode from the cache.
     *
     * @return  the cached NSNode, or null
     */
    NSNode get(ServerAndNameKey aKey) { 
        // Returns null when no node is stored under the key.
        return (NSNode)nodes.get(aKey); 
    }


    /**
     * Removes an NSNode from the cache.
     *
     * @param aKey of ServerAndNameKey for the NSNode to remove from the cache.
     * @param anNSNode NSNode to remove from the cache.
     */
    void uncacheAndUnregisterNode(ServerAndNameKey aKey, NSNode anNSNode) {


        // Any listener entry for the node in nsNodesAndListeners is left in place.
        uncacheNode(aKey);
        anNSNode.unregister();


    }


    /**
     * Adds an NSNodeListener to the listeners list of a given NSNode.
     *
     * @param listener  specifies the listener object to add
     * @param node   is the NSNode on which the listener should listen for changes. 
     */
    void registerNSNodeListener(Object listener, NSNode node) {

        // Folders never get listeners, matching touchNode, which never tracks them either.
        if (node instanceof NSInterface)
            return;

        Object existingListeners = nsNodesAndListeners.get(node);
        if (null==existingListeners) {
            Vector newVector = new Vector();
            newVector.addElement(listener);
            nsNodesAndListeners.put(node, newVector);
        }
        else if (existingListeners instanceof Vector) {
            Vector existingVector = (Vector)existingListeners;
            // Registering the same listener twice keeps a single entry.
            if (!existingVector.contains(listener))
                existingVector.addElement(listener);
        }


    }


    /**
     * Removes an NSNodeListener from the NSNodeListeners of an NSNode.
     *
     * @param listener  the listener to remove
     * @param node  specifies the NSNode to remove the listener from
     */
    void unregisterNSNodeListener(Object listener, NSNode node) {


        Object existingListeners = nsNodesAndListeners.get(node);
        if (null==existingListeners)
            return; // no listeners
        
        if (existingListeners instanceof Vector) {
            Vector existingVector = (Vector)existingListeners;
            // Dropping the empty entry lets stubNode later treat the node as having no listeners
            // and uncache it directly.
            existingVector.removeElement(listener);
            // if vector is empty, we might as well take the node out of the collection
            if (existingVector.isEmpty())
                nsNodesAndListeners.remove(node);
        }



    }


    /**
     *  Sets the NodeCache size, so the user can override the default.
     * If the cache happens to be bigger than the newly set cache size,
     * then the cache will be reduced by the difference.
     * 
     * @param  newSize describes new size to set cache to.
     */
    void setCacheSize(int newSize) {


        // set the new cache size
        cacheSize = newSize;


        //================================
        // Perform LRU expiry here
        //   First checks that we don't have too many nodes in cache.
        //   If we do, then it pulls off the number of extra nodes
        //   off the bottom of the cache.
        //================================  
        int currentCacheSize = cacheStack.size();
        // Shrinking from 150 to 100 stubs from index 149 downward until 100 remain. Index 0 is
        // kept, and vetoed nodes stay, so the size may end above newSize.
        if (currentCacheSize > cacheSize) {
            // loop over rest of cache, starting from the end,
            // and uncache nodes until cache is small enough.
            for (int i = currentCacheSize-1; i > 0 && cacheStack.size() > newSize; i--)
                stubNodeAt(i);
        }


    }


    /**
     * Returns the size ceiling of the NodeCache in nodes.
     * @return  the size ceiling of the NodeCache in nodes.
     */
    int getCacheSize() { 
        return cacheSize; 
    }

    /**
     * Removes a node from the cache.
     * This does NOT trigger any "unbinding" or anything like that,
     * therefore should only be called at the appropriate
     * times.
     *
     * @param aKey for the ServerAndNameKey that has been removed from the cache.
     */
    void uncacheNode(ServerAndNameKey aKey) {


        // An absent key yields null here and leaves cacheStack unchanged; listeners and
        // registration are not touched.
        NSNode node = (NSNode)nodes.remove(aKey);
        cacheStack.remove(node);


    }
    
    private static void initPersistentNodes() {
        // Safe to call repeatedly; the set is built once from nsNamesOfPersistentNSNodes.
        if (persistentNodes != null) return;
        persistentNodes = new HashSet();
        for (int i=0; i<NodeCache.nsNamesOfPersistentNSNodes.length; i++) {
            String nsNameString = NodeCache.nsNamesOfPersistentNSNodes[i];
            NSName nsName = NSName.create(nsNameString);
            persistentNodes.add(nsName);
        }
    }

    /**
     * Loops through all entries in the NSNode cache and prints out the
     * the entries NSName.
     */
    private void printCache() {


        if (!shouldLog()) return;


        System.out.println("<cache>");
        for (int i = 0; i < cacheStack.size(); i++) {
            NSNode node = (NSNode)cacheStack.get(i);
            System.out.println("cache["+i+"]: "+node.getNSName());
        }
        System.out.println("</cache>");


    }

    /**
     * Attempt to replace the NSNode at the specified position in the
     * cacheStack.
     * @param i of the index to get the NSNode from the cache.
     * @return  true if the node was stubbed
     */
    private boolean stubNodeAt(int i) {


        Object nodeToStub = cacheStack.get(i);
        // Anything that is not an NSNode counts as not stubbed.
        if (!(nodeToStub instanceof NSNode))
            return false;
        return stubNode((NSNode)nodeToStub);


    }

    /**
     * Replace the NSNode for one of its stub objects.  To do this it
     * sends a call to every listener registered with the node.  Each of
     * these listeners will then replace all references to the node with
     * the stub.  Any listener may veto the replacement.  At the end of
     * replacing the node with the stub, the node and its listeners are
     * removed from the node cache.
     * @param node  specifies the NSNode to stub
     * @return  true if the node was removed from the cache
     */
    boolean stubNode(NSNode node) {


        log("stubNode: " + node.getNSName());
        Object object = nsNodesAndListeners.get(node);
        NSName name = node.getNSName();
        // With no listeners, the node is simply uncached; no stub is created.
        if (null==object) {
        	uncacheNode(getKeyFor(node));
            log("no listeners, removing " + name + " from cache anyways.");
            return true;
        }
        if (!(object instanceof Vector))
            return false;

        // create a NSNodeStub for the Node, that we can replace node with.
        NSNodeStub stub = createNSNodeStub(node, name);
        Vector listeners = (Vector)object;
        for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements();)
        {
            // Every registered listener must implement CachedNSNodeListener, or this cast throws.
            CachedNSNodeListener listener = (CachedNSNodeListener)enumeration.nextElement();
            log("listener = " + object);
            // A veto ends the walk. Listeners visited earlier have already been handed the stub,
            // while the node stays cached with its listener entry.
            if (!listener.isOKToReplaceNode()) {
                log("listener vetoed stub of " + name);
                return false;
            }
            listener.replaceNode(stub);
        }

        // The node is dropped from the cache only after every listener has accepted the stub. It
        // is not unregistered.
        uncacheNode(getKeyFor(node));
        nsNodesAndListeners.remove(node);

        log("node successfully stubbed: " + name);

        return true;


    }

    /**
     * Creates a stub from an NSNode.
     * @param  aNode specifies the NSNode from which to create the NSNodeStub
     * @param  aName specifies the NSName of the NSNode
     * @return an NSNodeStub
     */
    private NSNodeStub createNSNodeStub(NSNode aNode, NSName aName) {


        NSPackage nsPackage = aNode.getPackage();
        NSType type = aNode.getNodeTypeObj();
        NSNodeStub stub = null;
        // Service stubs also carry the service type, so filters can still classify them as java,
        // flow or spec services.
        if (!type.equals(NSService.TYPE)) {
            stub = new NSNodeStub(nsPackage, aName, type);
        } 
        else {
            NSService service = (NSService)aNode;
            stub = new NSNodeStub(nsPackage, aName, type, service.getServiceType());
        }


        return stub;


    }

    private ServerAndNameKey getKeyFor(NSNode aNode) {
        for (Iterator iterator = nodes.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Matching is by identity, not equals; null is returned when the node is not a value
            // in nodes.
            if (aNode == entry.getValue()) {
                return (ServerAndNameKey)entry.getKey();
            }
        }
        
        return null;
    }
    
    /**
     * Helper method that knows how to use the first argument to put
     * out a given debug line.
     * @param aString  is the line to debug.
     */
    private void log(String aString) {


        if (!shouldLog()) return;
        System.out.println(aString);


    }

    /**
     * Checks a system property to see if logging is needed/required.
     * @return  check for debugging
     */
    private boolean shouldLog() {


        // Read on every call, so logging can be switched on at runtime by setting the property to
        // "true".
        return Boolean.getBoolean("client.log.caching");


    }


    // list of persistent nodes
    private static final String[] nsNamesOfPersistentNSNodes  = {
        "pub.schema.w3c.april_2000:structures",
        "pub.schema.w3c.april_2000:datatypes",
        "pub.schema.w3c.sep_2000:structures",
        "pub.schema.w3c.sep_2000:datatypes",
        "pub.schema.w3c.oct_2000:structures",
        "pub.schema.w3c.oct_2000:datatypes",
        "pub.schema.w3c:xml",
        "pub.schema.w3c:structures",
        "pub.schema.w3c:datatypes"
    };
    /**
     * Holds NSNames, checked by touchNode so these nodes never enter the LRU stack.
     */
    private static Set persistentNodes;


    // default cache size
    private static final int DEFAULT_CACHE_SIZE = 100;


    // default initial map size
    private static final int INITIAL_MAP_SIZE = 513;



    // default singleton instance
    private static NodeCache instance;

    // runs after the static fields above have been initialized
    static {
        // Must run before the instance exists, because touchNode dereferences persistentNodes.
        initPersistentNodes();
        instance = new NodeCache();
    }


    //== Instance variables ==//

    // these two work as normal hashtables, using fully qualified names
    private Map nodes = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));

    // the size of the cache, default is 100
    private int cacheSize = DEFAULT_CACHE_SIZE;

    // these gather for a natural LRU, with static cache size
    private List cacheStack = Collections.synchronizedList(new ArrayList(DEFAULT_CACHE_SIZE));

    // maps nodes to listeners
    private Map nsNodesAndListeners = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));
    
    
    // removes all cached nodes of the given package without notifying listeners
    public void flushNodesAssociatedWithPackage(String packageName) {
        int size = cacheStack.size();
        
        String currentPackageName = null;
        NSPackage currentPackage = null;
        // Iterates downward because uncacheNode removes from cacheStack, which would shift higher
        // indices.
        for (int i = size-1; i>=0; i--) {
            currentPackage = ((NSNode)cacheStack.get(i)).getPackage();
            if (currentPackage != null) {
                currentPackageName = currentPackage.getName();
                // A null packageName never matches, so nothing is flushed.
                if (currentPackageName.equals(packageName)) {
                    Object node = cacheStack.get(i);
                    if (node instanceof NSNode) {
                        uncacheNode(getKeyFor((NSNode) node));
                    }
                }
            }
        }
    }


    /**
     * Stubs all cached nodes that belong to the given package.
     *
     */
    void sweepCache(String packageName) {

        int size = cacheStack.size();
        
        String currentPackageName = null;
        NSPackage currentPackage = null;
        for (int i = size-1; i>=0; i--) {
            currentPackage = ((NSNode)cacheStack.get(i)).getPackage();
            if (currentPackage != null) {
                currentPackageName = currentPackage.getName();
                if (currentPackageName.equals(packageName)) {
                    // Nodes whose listeners veto stay cached.
                    stubNodeAt (i);
                }
            }
        }
        
        System.gc();
    }

    void sweepCache() {

        if (shouldLog()) {
            System.out.println("sweepCache started");
            System.out.println("cacheSize = "+cacheStack.size());
            System.out.println("nsNodesAndListeners size = "+nsNodesAndListeners.size());
        }
        int size = cacheStack.size();
        // Unlike LRU expiry, this sweep includes index 0.
        for (int i = size-1; i>=0; i--) {
            stubNodeAt (i);
        }
        System.gc();
        if (shouldLog()) {
            System.out.println("sweepCache ended");
            System.out.println("cacheSize = "+cacheStack.size());
            System.out.println("nsNodesAndListeners size = "+nsNodesAndListeners.size());
        }
    }

    /**
     * Touches the NSNode in the cache and moves it correspondingly in the queue
     * for LRU purposes.
     * @param node of the NSNode to move position in the cache priority queue.
     */
    void touchNode(NSNode node) {


        // Folders and persistent names never enter cacheStack, so they do not count toward
        // cacheSize and are never stubbed by expiry or sweeps, although they can still sit in
        // nodes.
        if (node instanceof NSInterface)
            return;

        NSName nodeName = node.getNSName();
    
        // we never want to touch any persistent nodes
        if (NodeCache.persistentNodes.contains(nodeName)) return;
            
        if (cacheStack.contains(node)) {
            cacheStack.remove(node);
        }
        // Index 0 is the most recently touched node; expiry stubs from the far end.
        cacheStack.add(0, node);


    }


}
