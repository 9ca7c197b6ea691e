/*
 * Tracks, for each registered node, the references it makes to other nodes, and answers dependency
 * queries over that graph. Subclasses supply how a node's references are found and how a reference
 * maps back to a node, a name and a type. This base class keeps a Hashtable from node to its
 * NSReference array behind a read-write lock: register, unregister and disabling take it for
 * writing, and queries take it for reading. resolve follows references outward from a node, and
 * dependent scans every entry for references pointing back at a node; each builds a tree of
 * ReferenceData or DependentData that is turned into nested IData. changeReference copies the map
 * under the lock, then hands each node to the subclass.
 */
package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.util.List;
import com.wm.util.synch.ReadWriteLock;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class DependencyManager {
    /**
     * Keys are registered nodes and values are the NSReference arrays that getReferenceInfo
     * returned for them. An empty array means the node is registered but references nothing, while
     * an absent key means it is unregistered, and resolve treats these two cases differently.
     */
    private Hashtable nodes = new Hashtable();
    /**
     * Guards nodes; each acquire is paired with a release in a finally block, so an exception
     * inside the guarded code still frees the lock.
     */
    private ReadWriteLock lock = new ReadWriteLock();
    /**
     * When false, register and unregister do nothing and return false, but queries still run
     * against whatever the map holds, which setEnabled(false) empties.
     */
    private boolean enabled = true;

    protected DependencyManager() {
        super();
    }
    
    /**
     * Shared instance returned by current(); nothing in this class assigns it, so it stays null
     * until a subclass sets it.
     */
    protected static DependencyManager _instance;
    
    public static DependencyManager current() {
        return _instance;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Turning off discards every registration under the write lock; turning back on starts
        // from an empty map, so nodes have to be registered again.
        this.enabled = enabled;
        if(!enabled) {
            try {
                lock.getForWrite();
                nodes.clear();
            } finally {
                lock.release();
            }
        }
    }

    // Methods for registering nodes
    public final boolean register(Object node) {
        // Returns false without registering when disabled, for null, when the subclass reports no
        // reference info, or for an NSInterface; getReferenceInfo is still called for an
        // NSInterface before it is rejected. Registering a key that is already present replaces
        // its reference array.
        if(!enabled) return false;
        if(node==null) return false;
        NSReference[] refs = getReferenceInfo(node);
        if(refs==null) return false;
        if(node instanceof NSInterface) return false;
        try {
            lock.getForWrite();
            nodes.put(node, refs);
            return(true);
        } finally {
            lock.release();
        }
    }
    
    /**
     * Returns true whenever enabled and node is non-null, even for a node that was never
     * registered, because Hashtable.remove of an absent key does nothing.
     */
    public final boolean unregister(Object node) {
        if(!enabled) return false;
        if(node==null) return false;
        try {
            lock.getForWrite();
            nodes.remove(node);
            return(true);
        } finally {
            lock.release();
        }
    }
    
    /**
     * Not gated by enabled; after disabling it returns false for every node because the map was
     * cleared.
     */
    public final boolean hasNode(Object node) {
    	try {
    		lock.getForRead();
    		return nodes.containsKey(node);
    	} finally {
    		lock.release();
    	}
    }
    
    // Abstract methods
    
    /*
     * Return NSReference[] for node if node needs to be registered
     * return null otherwise.
     * NSReference.getPath() must return dots delimeterd path
     * NSReference.getReference() return unique object type
     * representing referenced node, this is what passed
     * back as search criteria
     * 
     */
    protected abstract NSReference[] getReferenceInfo(Object node);
    
    /*
     * Get node for reference
     */
    protected abstract Object getNode(Object reference);
    
    /*
     * Get references unique ID
     */
    protected abstract Object getReference(Object node);
    
    /*
     * Get references name
     */
    protected abstract String getName(Object reference);
    
    /*
     * Get references type
     */
    protected abstract NSType getType(Object reference);
    
    /*
     * return true if reference is publishable
     */
    protected abstract boolean isPublishable(String fullName, NSType type);

    /*
     * return true if reference is a notification
     */
    protected abstract boolean isNotification(String fullName, NSType type);
    
    /*
     * return node path from dependent (source) to depended on (target) node.
     * Returns null if path doesn't exists
     */
    public abstract Object[] getPathNodes(Object depended, String depandant);
    
     //========================================================
    // Public utility methods
    //========================================================

    /*
     * return unresolved dependencies reference path for node.
     * Returns null if there are no references.
     */
    public final IData getUnResolved(Object node, DependencyManager.Filter filter) {
        try {
            lock.getForRead();
            // Wraps the node's own reference with a null path as the root, so resolve looks the
            // node up the same way it looks up any target. Example: A references B, B references
            // C, and C is unregistered; resolve yields A with child B with child C marked
            // unresolved, and the IData for A is returned.
            NSReference refInfo = new NSReference((NSName)getReference(node), null);
            List parent = new List();
            List stack = new List();
            resolve(refInfo, parent, false, filter, stack);
            // With all false, resolve adds nothing when every reachable reference resolved or the
            // root references nothing, so parent is empty.
            if(parent.size()==0) return null;
            ReferenceData result = (ReferenceData)parent.elementAt(0);
            // An unregistered or filtered-out root produces a single unresolved entry with no
            // children, which also yields null.
            if(result.hasReferences()) 
                return result.getIData();
            else
                return null;
        } finally {
            lock.release();
        }
    }
    
    /*
     * return resolved dependencies reference path for node
     * Returns null if there are no references.
     */
    public final IData getReferenced(Object node, DependencyManager.Filter filter) {
        try {
            lock.getForRead();
            NSReference refInfo = new NSReference((NSName)getReference(node), null);
            List parent = new List();
            List stack = new List();
            // With all true, every branch of resolve appends exactly one entry, so elementAt(0)
            // below always exists and resolved references stay in the tree.
            resolve(refInfo, parent, true, filter, stack);
            ReferenceData result = (ReferenceData)parent.elementAt(0);
            // Null when the root is unregistered, filtered out or references nothing, since its
            // entry then has no children.
            if(result.hasReferences()) 
                return result.getIData();
            else
                return null;
        } finally {
            lock.release();
        }
    }
    
    /*
     * return dependent services for node
     */
    public final IData getDependent(Object node, DependencyManager.Filter filter) {
    	// Same as the three-argument form with no exclusions.
    	return getDependent(node, filter, null);
    }
    
    /*
     * return dependent services for node
     */
    public final IData getDependent(Object node, DependencyManager.Filter filter, Object[] excludes) {
        try {
            lock.getForRead();
            List parent = new List();
            List stack = new List();
            // Seeding the stack with the node keeps the walk from expanding the node again when a
            // cycle leads back to it.
            stack.addElement(node);
            // dependent fills parent with one entry per registered node that references node, each
            // nested with the nodes that reference it in turn, and returns false when nothing
            // references node.
            if(dependent(node, parent, filter, stack, excludes)){
                Object ref = getReference(node);
                String name = getName(ref);
                NSType type = getType(ref);
                // The root carries null paths; only its referencedBy children have paths, which
                // are the reference paths inside each referencing node.
                DependentData result = new DependentData(ref.toString(), name, type, null, isPublishable(name, type), isNotification(name, type));
                result.setReferencedBy(parent);
                return result.getIData();
            } else
                return null;
        } finally {
            lock.release();
        }
    }
    
    public final IData getDependentWithInvalidPaths(Object node, DependencyManager.Filter filter) {
        try {
            lock.getForRead();
            List parent = new List();
            List stack = new List();
            stack.addElement(node);
            // Builds the same referencedBy tree as getDependent without exclusions, then keeps
            // only first-level referencing nodes with at least one invalid path to node; deeper
            // levels are left as found.
            if(dependent(node, parent, filter, stack, null)){
                Object ref = getReference(node);
                String name = getName(ref);
                NSType type = getType(ref);
                String sourcePath = ref.toString();
                DependentData result = new DependentData(sourcePath, name, type, null, isPublishable(name, type), isNotification(name, type));
                result.setReferencedBy(parent);

                // Return only those referencedBy and paths whose target path is invalid
                for (int i=0; i<result.refs.length; i++) {
                    DependentData referencedBy = result.refs[i];
                    
                    // find target node
                    // check each paths of targetNode are found or not

                    // get invalid paths of targetNode. Path is invalid if it is not found.
                    referencedBy.invalid = getInvalidPaths(sourcePath,referencedBy.paths, node);
                    
                    if (referencedBy.invalid != null) {
                        // trim actual paths from invalid paths (we do not print empty paths)
                        int num = 0;
                        for (int k = 0; k < referencedBy.invalid.length; k++) {
                            if (referencedBy.invalid[k] != null) {
                                num += 1;
                            }
                        }
                        String[] paths = new String[num];
                        String[] invalid = new String[num];;
                        num = 0;
                        for (int k = 0; k < referencedBy.invalid.length; k++) {
                            if (referencedBy.invalid[k] != null) {
                                paths[num] = referencedBy.paths[k];
                                invalid[num] = referencedBy.invalid[k];
                                num += 1;
                            }
                        }
                        referencedBy.paths = paths;
                        referencedBy.invalid = invalid;
                    } else {
                        // Drops a referencing node whose paths were all reported valid.
                        parent.removeElement(referencedBy);
                    }
                }
                // Null when no referencing node kept an invalid path; otherwise refs is rebuilt
                // from the trimmed list so the dropped entries vanish from the output.
                if (parent.size() == 0) {
                    return null;
                } else {
                    result.setReferencedBy(parent);
                    return result.getIData();
                }
            } else
                return null;
        } finally {
            lock.release();
        }
    }

    public IData getInvalidPaths (Object node) {
        // node is found in dependencyManager, so node in the current run time
        // node is source
        // targetNode = node.getReference(), get if targetnode is found. 
        // if not found then all its dependent path will be invaldi
        // targetNode is found then check each paths if they are found or not in that targetnode

        try {
            lock.getForRead();
            
            // Only registered nodes are checked; the array holds the node's outgoing references.
            NSReference[] nSReferences = (NSReference[])nodes.get(node);
            if (nSReferences == null) {
                return null;
            }
    
            List nodeList = new List();
            
            // The source's reference string is passed to the subclass check as sourcePath for
            // every target.
            Object sourceNode = getReference(node);
            String sourcePath = sourceNode.toString();
            for (int i = 0; i < nSReferences.length; i++) {
                //get targetnode ?
                Object targetNode = getNode(nSReferences[i].getReference());
                // Each reference is checked on its own as a one-element paths array, so only
                // element 0 of the result is used.
                String[] paths =new String[1];
                paths[0] = nSReferences[i].getPath();
                String[] invalidPaths=null; 
                
                // A target that cannot be found makes the reference's whole path invalid without
                // asking the subclass.
                if(targetNode==null) {
                    // targetNode is not found
                    invalidPaths = new String[1];
                    invalidPaths[0] = nSReferences[i].getPath();
                }else{
                    invalidPaths = getInvalidPaths(sourcePath, paths, targetNode);
                }
                
                if (invalidPaths != null) {
                    // collect this reference data with its invalid path and status
                    String name = getName(nSReferences[i].getReference());
                    NSType type = getType(nSReferences[i].getReference());
                    //check if this point to the same node
                    Object targetNode1 = getNode(nSReferences[i].getReference());
                    
                    boolean isPublishable = isPublishable(name, type);
                    boolean isNotification = isNotification(name, type);

                    // The status shows whether the target is itself registered here, independent
                    // of the path check.
                    String status = "unresolved";
                    // this dependency points to some known node then its resolved.
                    if (targetNode1 != null && nodes.get(targetNode1) != null) 
                        status = "resolved";

                    ReferenceData result = new ReferenceData(name, type, paths[0], status, isPublishable, isNotification);
                    result.invalid = invalidPaths[0];
                    nodeList.addElement(result);
                }
            }
            if (nodeList.size() == 0) {
        		return null;
        	} else {
        		// return reference data
        		String name = getName(sourceNode);
                NSType type = getType(sourceNode);
                
                ReferenceData result = new ReferenceData(name, type, null, 
                    ReferenceData.STATUS_RESOLVED, isPublishable(name, type), isNotification(name, type));
                // setReference overwrites the resolved status given above with reference, since
                // nodeList is non-empty at this point.
                result.setReference(nodeList);
        		return result.getIData();
        	}
        } finally {
            lock.release();
        }
    }

    protected abstract String[] getInvalidPaths(String sourcePath, String[] paths,  Object targetNode);

    /*
     *  Change all references to oldReference to the newReference
     *  excluding DSP 
     */
    public final void changeReference(Object oldReference, Object newReference, DependencyManager.Filter filter, boolean excludeDSP) throws Exception {
        Object[] keys = null;
        Object[] values = null;
        try {
            // Copies keys and values under the read lock so the subclass callbacks below run
            // without holding it and work on a fixed set of nodes even if registrations change
            // meanwhile.
            lock.getForRead();
            keys = new Object[nodes.size()];
            values = new Object[nodes.size()];
            
            Enumeration etor = nodes.keys();
            int i = 0;
            while (etor.hasMoreElements()) {
                keys[i] = etor.nextElement();
                values[i] = nodes.get(keys[i]);
                ++i;
            }
        } finally {
            lock.release();
        }
        
        // The filter may replace or drop a node; the callback receives the replacement paired with
        // the references recorded under the original key. Nodes with no references are skipped,
        // and an exception from a callback stops the loop and propagates.
        for (int i = 0; i < keys.length; ++i) {
            Object node = keys[i];
            if (filter != null) {
                node = filter.filter(node);
            }
            if (node != null) {
                NSReference[] refs = (NSReference[])values[i];
                if (refs != null && refs.length > 0) {
                    changeReference(node, refs, oldReference, newReference, excludeDSP);
                }
            }
        }
    }

    /*
     *  Change all references to oldReference to the newReference
     */
    public final void changeReference(Object oldReference, Object newReference, DependencyManager.Filter filter) throws Exception {
        // Same as the four-argument form with excludeDSP false.
        changeReference(oldReference, newReference, filter, false);
    }

    /**
     * 
     *  Abstract method for changing node references
     *  node - interate via this node
     */
    protected abstract void changeReference
        (Object node, NSReference[] refs, Object oldReference, Object newReference) throws Exception;

    /**
     * 
     *  Abstract method for changing node references
     *  node - interate via this node
     *  excludeDSP - whether DSP references are excluded
     */
    protected abstract void changeReference
        (Object node, NSReference[] refs, Object oldReference, Object newReference, boolean excludeDSP) throws Exception; 
    
    /*
     * return array of references that exists in the dependencies
     */
    public final String[] search(DependencyManager.Filter filter) {
        try {
            lock.getForRead();
            Enumeration etor = nodes.keys();
            List list = new List();
            while(etor.hasMoreElements()) {
                Object node = etor.nextElement();
                if(filter!=null) {
                    // securityFilter runs before filter here, while the internal walks call only
                    // filter; either one returning null drops the node.
                    node = filter.securityFilter(node);
                    if(node!=null) node = filter.filter(node);
                }
                // Collects the name of each surviving node's reference; null is returned instead
                // of an empty array when none survive.
                if(node!=null) list.addElement(getName(getReference(node)));
            }
            if(list.size()==0) return(null);
            String[] result = new String[list.size()];
            list.copyInto(result);
            return(result);
        } finally {
            lock.release();
        }
    }
    
    /*
     * private methods
     */

    private final boolean resolve(NSReference refInfo, List parent, boolean all, Filter filter, List stack) {
        // Appends to parent the entry for refInfo and returns whether everything reachable from it
        // resolved. The target is unresolved when it is missing, filtered out or not registered. A
        // target with no references counts as resolved and is added only when all is true.
        // Otherwise its references are resolved recursively into a child list, and with all false
        // a fully resolved subtree is left out entirely.
        NSReference[] refs = null;
        Object node = getNode(refInfo.getReference());
        if(node!=null) {
            if(filter!=null) node = filter.filter(node);
        }
        // The filter's result is used as the map key, so a filter returning a different object
        // changes which references are followed.
        if(node!=null) refs = (NSReference[])nodes.get(node);
        if(refs==null) {
            String name = getName(refInfo.getReference());
            NSType type = getType(refInfo.getReference());
            boolean isPublishable = isPublishable(name, type);
            boolean isNotification = isNotification(name, type);
            String path = refInfo.getPath();
            String status = ReferenceData.STATUS_UNRESOLVED;
            parent.addElement(new ReferenceData(name, type, path, status, isPublishable, isNotification));
            return(false);
        } else if (refs.length == 0) {
            if(all) {
                String name = getName(refInfo.getReference());
                NSType type = getType(refInfo.getReference());
                boolean isPublishable = isPublishable(name, type);
                boolean isNotification = isNotification(name, type);
                String path = refInfo.getPath();
                String status = ReferenceData.STATUS_RESOLVED;
                parent.addElement(new ReferenceData(name, type, path, status, isPublishable, isNotification));
            }
            return(true);
        } else {
            // stack holds every node expanded so far in this walk and is never popped, so a node
            // reached a second time, by a cycle or through another branch, is marked recursive and
            // not expanded again.
            boolean isRecursive = stack.contains(node);
            String name = getName(refInfo.getReference());
            NSType type = getType(refInfo.getReference());
            boolean isPublishable = isPublishable(name, type);
            boolean isNotification = isNotification(name, type);
            String path = refInfo.getPath();
            // A recursive entry keeps resolved true, so on its own it never makes a branch show up
            // in getUnResolved.
            String status = isRecursive ? ReferenceData.STATUS_RECURSIVE : ReferenceData.STATUS_REFERENCE;
            ReferenceData item = new ReferenceData(name, type, path, status, isPublishable, isNotification);
            boolean resolved = true;
            if(!isRecursive) {
                stack.addElement(node);
                List newParent = new List();
                for(int i=0; i<refs.length; i++) {
                    if(!resolve(refs[i], newParent, all, filter, stack)) {
                        resolved = false;
                    }
                }
                // Returning before the item is added is how fully resolved branches vanish from
                // the unresolved report.
                if(resolved&&!all) {
                    return(resolved);
                } else {
                    // newParent is never empty here, because every child that returns false, and
                    // every child when all is true, has added an entry.
                    item.setReference(newParent);
                    parent.addElement(item);
                }
            } else parent.addElement(item);
            return(resolved);
        }
    }
    
    /**
     * Scans every registered node for references whose target, found via getNode, is the same
     * object as current, and appends one DependentData per referencing node with all its matching
     * paths. It then recurses to find what references that node, and returns true when at least
     * one referencing node was found. Each call enumerates all keys, so the work repeats at every
     * level.
     */
    private final boolean dependent(Object current, List parent, DependencyManager.Filter filter, List stack, Object[] excludes) {
        boolean find = false;
        Enumeration etor = nodes.keys();
    
        while(etor.hasMoreElements()) {
            Object node = etor.nextElement();
            // The filter's result is both compared against excludes and used as the map key below.
            if(filter!=null) node = filter.filter(node);    
            if (excludes != null) {
            	for (int i=0; i<excludes.length; i++) {
            		// Exclusion is by identity, not equals.
            		if (node == excludes[i]) {
            			node = null;
            			break;
            		}
            	}
            }
            if(node!=null) {
                NSReference[] refs = (NSReference[])nodes.get(node);
                List paths = new List();
                for(int i=0; i<refs.length; i++) {
                    // Targets are matched by identity, so current must be the very object that
                    // getNode returns.
                    if(current==getNode(refs[i].getReference())){
                        paths.addElement(refs[i].getPath());
                    }
                }
                if(paths.size()>0){
                    String[] list = new String[paths.size()];
                    paths.copyInto(list);
                    Object ref = getReference(node);
                    String name = getName(ref);
                    NSType type = getType(ref);
                    boolean isPublishable = isPublishable(name, type);
                    boolean isNotification = isNotification(name, type);
                    DependentData item = new DependentData(ref.toString(), name, type, list, isPublishable, isNotification);
                    parent.addElement(item);
                    // As in resolve, stack is never popped, so a node is expanded only where it is
                    // first found; later occurrences appear without their own referencedBy list.
                    if(!stack.contains(node)) {
                        stack.addElement(node);
                        List newParent = new List();
                        if(dependent(node, newParent, filter, stack, excludes)) {
                            item.setReferencedBy(newParent);
                        }
                    }
                    if(!find) find = true;
                }
            }
        }
        return(find);
    }

    /**
     * Tree node built by resolve and getInvalidPaths and turned into nested IData by getIData.
     * status holds one of the four STATUS values and refs holds the child entries, while paths and
     * invalids are filled by the parent's sortPaths when siblings with the same name are merged.
     */
    private static class ReferenceData {
        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATH = "path";
        public static final String REF_STATUS = "status";
        public static final String REF_REFERENCE = "reference";
        public static final String REF_INVALID = "invalidPath";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISNOTIFICATION = "isNotification";

        public static final String STATUS_UNRESOLVED = "unresolved";
        public static final String STATUS_RESOLVED = "resolved";
        public static final String STATUS_REFERENCE = "reference";
        public static final String STATUS_RECURSIVE = "recursive";

        String name;
        NSType type;
        String path;
        /**
         * Single invalid path set by getInvalidPaths; sortPaths copies it into invalids.
         */
        String invalid;
        boolean isPublishable;
        boolean isNotification;
        String status;
        ReferenceData[] refs;
        String[] paths;
        String[] invalids;

        public ReferenceData(String name, NSType type, String path, 
                String status, boolean isPublishable, 
                boolean isNotification){
            this.name = name;
            this.type = type;
            this.path = path;
            this.status = status;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
        }

        /**
         * An empty list leaves refs null and the status unchanged, so hasReferences stays false.
         */
        public void setReference(List list){
            if(list.size()==0) return;
            refs = new ReferenceData[list.size()];
            list.copyInto(refs);
            this.status = ReferenceData.STATUS_REFERENCE;
        }

        /**
         * sortPaths runs first because it fills paths and invalids for this entry and for its
         * children before any of them is written.
         */
        public IData getIData(){
            ReferenceData[] sortedRefs = sortPaths();
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter(REF_NAME, name);
            c.insertAfter(REF_TYPE, type);
            // Written under the path key as an array, since merged siblings can contribute several
            // paths.
            c.insertAfter(REF_PATH, paths);
            c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(this.isPublishable));
            c.insertAfter(REF_ISNOTIFICATION, String.valueOf(this.isNotification));
            if (invalids != null) {
                c.insertAfter(REF_INVALID, invalids);
            }

            c.insertAfter(REF_STATUS, status);
            // Children are written through sortStatus, which calls getIData on each of them,
            // producing the nested tree.
            if(sortedRefs!=null) c.insertAfter(REF_REFERENCE, sortStatus(sortedRefs));
            c.destroy();
            return(data);
        }
    
        /**
         * Merges children sharing a name into the first of them and returns the survivors in
         * order. Example: children X(p1), Y(p2), X(p3) give X with paths [p1, p3], Y with paths
         * [p2], and the result [X, Y]. Merged entries are set to null inside refs, so refs is
         * changed in place.
         */
        private ReferenceData[] sortPaths() {
            if (this.paths == null) {
                this.paths = new String[1];
                this.paths[0] = this.path;
            }
            
            if (this.invalids == null && this.invalid != null) {
                this.invalids = new String[1];
                this.invalids[0] = this.invalid;
            }

            if(this.refs==null) return(null);
            int num = 0;
            for(int i=0; i<this.refs.length; i++) {
                ReferenceData refi = refs[i];
                if(refi==null) continue;
                //collect paths
                List pathList = new List();
                List invalidList = null;
                // Invalid paths are gathered only when the first entry with a name has one; then
                // every merged entry's invalid value is added, null or not.
                if(refi.invalid == null)
                    invalidList = null;
                else
                    invalidList = new List();
                
                pathList.addElement(refi.path);
                if (invalidList != null)
                    invalidList.addElement(refi.invalid);
                num += 1;
                for(int j=i+1; j<this.refs.length; j++) {
                    ReferenceData refj = refs[j];
                    if(refj==null) continue;
                    if(refi.name.equals(refj.name)) {
                        pathList.addElement(refj.path);
                        if (invalidList != null)
                            invalidList.addElement(refj.invalid);
                        this.refs[j] = null;
                    }
                }
                refi.paths = new String[pathList.size()];
                pathList.copyInto(refi.paths);
                if (invalidList != null) {
                    refi.invalids = new String[invalidList.size()];
                    invalidList.copyInto(refi.invalids);
                }
            }
            // compact the merged entries
            ReferenceData[] sortedRefs = new ReferenceData[num];
            num = 0;
            for(int i=0; i<this.refs.length; i++) {
                if(refs[i]!=null)
                    sortedRefs[num++] = refs[i];
            }
            return(sortedRefs);
        }
    
        /**
         * Orders children unresolved first, then resolved, then all others, covering both
         * reference and recursive, and keeps the original order inside each group.
         */
        private IData[] sortStatus(ReferenceData[] sortedRefs) {
            if(sortedRefs==null) return(null);
            int num_unres = 0;
            int num_res = 0;
            int num_ref = 0;
            for(int i=0; i<sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if(STATUS_RESOLVED.equals(ref.status)) num_res++;
                else if(STATUS_UNRESOLVED.equals(ref.status)) num_unres++;
                else num_ref++;
            }
            ReferenceData[] unres = new ReferenceData[num_unres];
            ReferenceData[] res = new ReferenceData[num_res];
            ReferenceData[] reference = new ReferenceData[num_ref];
            num_res = 0;
            num_unres = 0;
            num_ref = 0;
            for(int i=0; i<sortedRefs.length; i++) {
                ReferenceData ref = sortedRefs[i];
                if(STATUS_RESOLVED.equals(ref.status)) res[num_res++] = ref;
                else if(STATUS_UNRESOLVED.equals(ref.status)) unres[num_unres++] = ref;
                else reference[num_ref++] = ref;
            }
            IData[] o = new IData[num_res+num_unres+num_ref];
            int kk = 0;
            if(num_unres>0) for(int i=0; i<unres.length; i++) o[kk++] = unres[i].getIData();
            if(num_res>0) for(int i=0; i<res.length; i++) o[kk++] = res[i].getIData();
            if(num_ref>0) for(int i=0; i<reference.length; i++) o[kk++] = reference[i].getIData();
            return(o);
        }

        /**
         * True only after setReference received a non-empty list.
         */
        boolean hasReferences(){
            return(this.refs!=null);
        }
    }

    /**
     * Tree node built by dependent. ref is the source reference string, paths are the reference
     * paths inside this node that point at its parent in the tree, and invalid is an optional
     * array parallel to paths.
     */
    private static class DependentData {
        public static final String REF_NAME = "name";
        public static final String REF_TYPE = "type";
        public static final String REF_PATHS = "paths";
        public static final String REF_INVALID = "invalidPaths";
        public static final String REF_REFERENCEDBY = "referencedBy";
        public static final String REF_ISPUBLISHABLE = "isPub";
        public static final String REF_ISNOTIFICATION = "isNotification";

        public static final String STATUS_DEPENDENT = "referencedBy";

        String ref;
        String name;
        NSType type;
        boolean isPublishable;
        boolean isNotification;
        
        String[] paths;
        String[] invalid;
        DependentData[] refs;
        
        public DependentData(String ref, String name, 
                NSType type, String[] paths, boolean isPublishable, 
                boolean isNotification){
            this.ref = ref;
            this.name = name;
            this.type = type;
            this.paths = paths;
            this.isPublishable = isPublishable;
            this.isNotification = isNotification;
        }

        /**
         * An empty list leaves refs null, which getIData treats as a leaf.
         */
        public void setReferencedBy(List list){
            if(list.size()==0) return;
            refs = new DependentData[list.size()];
            list.copyInto(refs);
        }
    
        public IData getIData(){
            IData data = IDataFactory.create();
            IDataCursor c = data.getCursor();
            c.first();
            c.insertAfter(REF_NAME, name);
            c.insertAfter(REF_TYPE, type);
            c.insertAfter(REF_PATHS, paths);
            c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(isPublishable));
            c.insertAfter(REF_ISNOTIFICATION, String.valueOf(isNotification));
            if (invalid != null) {
                c.insertAfter(REF_INVALID, invalid);
            }
            // Leaves, entries with no referencedBy, are written before entries that have their
            // own, keeping the original order within each group.
            if(refs!=null) {
                int num_res = 0;
                int num_ref = 0;
                for(int i=0; i<refs.length; i++) {
                    DependentData ref = refs[i];
                    if(ref.refs==null) num_res++;
                    else num_ref++;
                }
                DependentData[] res = new DependentData[num_res];
                DependentData[] reference = new DependentData[num_ref];
                num_res = 0;
                num_ref = 0;
                for(int i=0; i<refs.length; i++) {
                    DependentData ref = refs[i];
                    if(ref.refs==null) res[num_res++] = ref;
                    else reference[num_ref++] = ref;
                }
                IData[] o = new IData[num_res+num_ref];
                int kk = 0;
                if(num_res>0) for(int i=0; i<res.length; i++) o[kk++] = res[i].getIData();
                if(num_ref>0) for(int i=0; i<reference.length; i++) o[kk++] = reference[i].getIData();
                c.insertAfter(REF_REFERENCEDBY, o);
            }
            c.destroy();
            return(data);
        }
    }

    /** 
     * Interface class to filter returned nodes
     * and filter returned values.
     * 
     */
    public interface Filter{
        
        /**
         * CallBack method for all internal operations, returns Object
         * to be used for further processing. If you want to filter out 
         * the result, then return null.
         * 
         * @param reference
         * @return Object to be used for further processing
         */
        public Object filter(Object reference);
        
        /**
         * Same as filter, but its only called in case of
         * public APIs that called on some Object. For example
         * search
         * @param reference
         * @return Object to be used for further processing
         */
        public Object securityFilter(Object reference);
    }
}
