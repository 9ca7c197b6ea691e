/*
 * Wraps the XML library's node iterator for pipeline use. The constructor reads node, nsDecls,
 * criteria and movingWindow from the pipeline, compiles each criteria pattern against the
 * namespace declarations, and starts iterating from the node. Each getNextResult call advances to
 * the next matching node and returns its name and the node. Where possible, the name's prefix
 * comes from the caller's declarations. getValue supplies a string reference for the instance.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.NodeCriterion;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.RemoteReferenceCodable;

import java.util.Hashtable;

public class NodeIterator implements RemoteReferenceCodable {

    com.wm.lang.xml.NodeIterator iterator;
    /**
     * URI-to-prefix view of the caller's nsDecls; it stays null when none were given.
     */
    Hashtable uriToPrefix;
    /**
     * Shared match-everything criterion, created on first use without criteria and reused by later
     * instances.
     */
    static NodeCriterion[] defaultCriteria;
    /**
     * A single result object is reused by every getNextResult call, so each call overwrites the
     * values the previous call returned.
     */
    IData result = IDataFactory.create();
    IDataCursor cresult = result.getCursor();

    public NodeIterator(IData pipeline) throws Exception {

        IDataCursor idc = pipeline.getCursor();

        // get node
        Object nodeObj = null;
        if (idc.first("node")) {
            nodeObj = idc.getValue();
        }
        // The node key is required and must hold a Node; anything else raises a ClientException
        // naming the missing node parameter.
        if ( nodeObj == null || !(nodeObj instanceof Node) ) {
			throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.NODE_MISSING_PARAM,
                                              "", "node"); 
        }

        Node node = (Node)(nodeObj);

        // get nsDecls
        Object nsd=null;
        if (idc.first("nsDecls")) {
            nsd = idc.getValue();
        }
        Values nsDecls = QueryDocument.createNsDecls(nsd,"getNodeIterator");

        // create uriToPrefix table
        if (nsDecls.size() != 0) {
            this.uriToPrefix = new Hashtable();
            String[] keys = nsDecls.getValueKeys();
            for (int i = 0; i < keys.length; i++) {
                uriToPrefix.put(nsDecls.get(keys[i]),keys[i]);
            }
        }

        // getCriteria
        String[] patterns = null;
        if (idc.first("criteria")) {
            patterns = (String[])idc.getValue();
        }

		NodeCriterion[] criteria;
        if (patterns != null) {
            criteria = new NodeCriterion[patterns.length];
            for (int i = 0; i < patterns.length; i++) {
		        // Each pattern is resolved against the caller's prefixes, so a pattern such as
		        // a:item needs a declaration for a.
		        criteria[i] = new NodeCriterion(patterns[i], nsDecls);
            }
		} else {
            if (defaultCriteria == null) {
                NodeCriterion defaultCriterion = new NodeCriterion("*:*",null);
                defaultCriteria = new NodeCriterion[1];
                defaultCriteria[0] = defaultCriterion;
            }
            criteria = defaultCriteria;
		}

        // Get movingWindow flag
        String movingWindowStr = null;
		if (idc.first("movingWindow")) {
            movingWindowStr = (String)(idc.getValue());
        }
        idc.destroy();
        boolean movingWindow = false;
        // movingWindow is on only for the string true in any case; a missing or different value
        // leaves it off.
        if (movingWindowStr != null && movingWindowStr.equalsIgnoreCase("true")) {
            movingWindow = true;
        }

        iterator = new com.wm.lang.xml.NodeIterator(node, criteria, movingWindow);
    }

    /**
     * Returns null once the iterator is exhausted; otherwise it returns the shared result with
     * name and node updated in place.
     */
    public IData getNextResult() throws WMDocumentException {
        Node node = iterator.getNextNode();
        if (node == null) {
            return null; 
        }
        Name uri = node.getNamespaceUri();
        String prefix = null;
        // Nodes without a namespace URI get a bare local name. With a URI, the caller's prefix is
        // preferred over the node's own prefix.
        if (uri != null) {
            if (this.uriToPrefix != null) {
                prefix = (String)uriToPrefix.get(uri);
            }
            if (prefix == null) {
                prefix = node.getNamespacePrefix().toString();
            }
        }
        String name = node.getLocalName().toString();
        if (prefix != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(prefix);
            sb.append(':');
            sb.append(name);
            name = sb.toString();
        }

        // Each key is updated if present and appended otherwise, so result always holds exactly
        // one name entry and one node entry.
        if (cresult.first("name")) {
            cresult.setValue(name);
        } else {
            cresult.last();
            cresult.insertAfter("name",name);
        }
        if (cresult.first("node")) {
            cresult.setValue(node);
        } else {
            cresult.last();
            cresult.insertAfter("node", node);
        }
        return result;
    }

    // --------------- Implementing RemoteReferenceCodable -----------------

    public String getValue() {
        // The reference string is this class name, a colon, and the instance's hash code.
        StringBuffer sb = new StringBuffer("com.wm.app.b2b.util.NodeIterator");
        sb.append(':').append(Integer.toString(hashCode()));
        return sb.toString();
    }

    public void setValue(String val) {
    }

}
