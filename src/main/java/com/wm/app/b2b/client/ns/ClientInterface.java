/*
 * Represents a namespace folder node on the client. getNodes asks the server for the folder's
 * children by casting the namespace to NSQuery and calling serverGetNodes, then returns the result
 * sorted. A separate local Vector, nodes, changes only through insertNode and deleteNode.
 * getNodesByType filters that local list by node type.
 */
package com.wm.app.b2b.client.ns;

import com.wm.data.IData;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.Namespace;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.util.Vector;

class ClientInterface extends NSInterface {

    public static NSInterface create(Namespace ns, Values vals,ContextWrapper aContext) {
	return new ClientInterface(ns, vals);
    } 
	
    public static NSInterface create(Namespace ns, Values vals) {
	return new ClientInterface(ns, vals);
    } 
	
    public static NSInterface create(Namespace ns, NSPackage pkg, NSName name) {
	return new ClientInterface(ns, pkg, name);
    }

	
    private ClientInterface(Namespace ns, Values vals) {
	super(ns, vals);
    }
   private ClientInterface(Namespace ns,  NSPackage pkg, NSName name) {
	super(ns,  pkg, name);
    }

/**
 * Local list of child nodes. insertNode and deleteNode keep at most one entry per NSName object,
 * and getNodesByType reads from this list.
 */
Vector nodes = new Vector(1);

public NSNode[] getNodes() {
       NSNode[] node = serverGetNodes(getNSName(),null,null);
        // The server result is sorted with QuickSort before it is returned, so callers see a
        // sorted array.
        return (NSNode[])QuickSort.sort(node);
    }

    public NSNode[] getNodes(NSPackage pkg, NSType[] filter) {
	    NSNode[] node = serverGetNodes(getNSName(),pkg,filter);
        return (NSNode[])QuickSort.sort(node);
    }

    public IData[] getNodeList(NSPackage pkg) {

    return null;
    }

    public NSNode[] getNodesByType(NSType[] nodeType) {
	if(nodes.size()==0) getNodes();
        Vector collect = new Vector(1);
        for(int i=0;i<nodes.size();i++) {
        boolean include = false;
        // A null or empty filter includes every node. For null, include is already true, so the
        // inner loop's condition stops before nodeType.length is read.
        if (nodeType==null || nodeType.length==0) include=true;
        for(int j=0;!include && j<nodeType.length;j++) {
        if(((NSNode)nodes.elementAt(i)).getNodeTypeObj().equals(nodeType[j])) {
                include=true;break;
            }
        }
        if(include)collect.addElement((NSNode)nodes.elementAt(i));
        }
        // This local array shadows the nodes field and holds only the matched nodes.
        NSNode[] nodes = new NSNode[collect.size()];
        collect.copyInto(nodes);
        return (NSNode[])QuickSort.sort(nodes);
}
	

	
    public void insertNode(NSNode node) {
        if (node==null) return;
        if(nodes.size()==0) {nodes.addElement(node);return;}
        for(int i=0;i<nodes.size();i++) {
        NSNode n = (NSNode)nodes.elementAt(i);
        // Names are compared with ==, so only the same NSName object counts as a match. A match is
        // replaced in place; otherwise the node is appended.
        if(n.getNSName()==node.getNSName()) {nodes.setElementAt(node,i);return;}
        }
        nodes.addElement(node);
    }
	
    public void deleteNode(NSNode node) {
        if (node==null) return;
        if(nodes.size()==0) return;
        for(int i=0;i<nodes.size();i++) {
        NSNode n = (NSNode)nodes.elementAt(i);
        // Uses the same reference comparison as insertNode and removes only the first match.
        if(n.getNSName()==node.getNSName()) {nodes.removeElementAt(i);return;}
        }
    }
	
    public NSNode[] serverGetNodes(NSName parent, NSPackage pkg, NSType[] filter) { 
    	// The namespace must implement NSQuery; otherwise this cast throws ClassCastException.
    	NSQuery nsQuery = (NSQuery) getNamespace();
    	return nsQuery.serverGetNodes(parent, pkg, filter);
    }

    public NSNode[] getNodesByType(int nodeType) {
		NSType[] nodeTypeObj = new NSType[1];
		// Wraps the single int type, converted by NSNode.intToNSType, as a one-element filter. For
		// example, one type yields an array of length 1 passed to the array overload.
		nodeTypeObj[0]=NSNode.intToNSType(nodeType);
		return getNodesByType(nodeTypeObj);
    }
}
