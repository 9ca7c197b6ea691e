package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Enumeration;

/**
* This class generates XQL query strings for a reference to a specified node
* in an XML document.  It is used by callers that need to get an XQL
* query for a specified node in an XML document.  Once the query string
* has been generated, it may be accessed through a call to getQuery().
* <p>
* A developer can also pass in an attribute name to generate a query for
* specific attribute.  If a text query is required (the text of the node)
* then the textQuery flag must be set to true.
*
*/
public class GenerateXQLQueryString
{
	private static final boolean DEBUG = false;

	String query;


/**
* Class constructor.
* @param doc the Node representing the XML document
* @param nodeId position of the Node for which a query is desired.
* @param attrName if non-null, then the query string will be to an attribute with this name associated with the Node found at nodeId.
* @param textQuery will be true if the query string should return the
*        value of the specified Node or Attribute rather than the Node
*        or Attribute itself.
* @param nsDecls optional namespace declarations (prefix to URI) used to choose prefixes
*/
	public GenerateXQLQueryString(Object doc,int nodeId, String attrName, boolean textQuery, Values nsDecls) throws WMDocumentException
	{
		setupXQLQueryString(doc, nodeId, attrName, textQuery, nsDecls);
	}


	/** 
	* For the IData, find the (descendent) node  
	* and construct query based on matching values in IData tree and ancestors in doc.
	* @param node IData node on which to base the query
	*/
	private void setupXQLQueryString(IData doc, Object node, boolean textQuery) throws WMDocumentException
	{
			if (doc == null)
			{
				new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.NODE_PARA_NULL, "");
			}
			if (node == null)
			{
				new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.NODE_PARA_NULL, "");
			}
			
			IData ancestors = getIDataPath(doc, node);
			query = buildQueryFromList(ancestors);
			if (textQuery)
			{
				// The IData query has no trailing "/", so text() needs its own separator here.
				query = query + "/text()";
			}
	}


	/** 
	* Class constructor for an IData document.
	* Finds the given node in the IData tree
	* and constructs the query based on its ancestors.
	* @param doc the IData document
	* @param nodeId the object in the IData tree for which the query is going to be constructed.
	*/
	public GenerateXQLQueryString(Object doc, Object nodeId,
										 String attrName, boolean textQuery, Values nsDecls) throws WMDocumentException
	{
			// catch unsupported usages
			if (attrName != null)
			{
				new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.NODE_PARA_NULL, "");
			}
			if (nsDecls != null)
			{
				new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.NODE_PARA_NULL, "");
			}
			// only IData documents are supported here
			if (doc instanceof IData == false)
			{
				throw new WMDocumentException(XqlExceptionBundle.class,
											 XqlExceptionBundle.XQ_NODE_TREE, "", nodeId.toString());
			}
			setupXQLQueryString((IData)doc, nodeId, textQuery); 
	}


/**
* Handles the generation of the XQL query string for a Node document.
* @param doc the Object representing the XML document you are getting the query
* for.
* @param nodeId id of the Node for which a query is desired.
* @param attrName if non-null, then the query string will be to an attribute with this name associated with the Node found at nodeId.
* @param textQuery will be true if the query string should return the
*        value of the specified Node or Attribute rather than the Node
*        or Attribute itself.
*/
	private void setupXQLQueryString(Object doc,int nodeId,
											 String attrName, boolean textQuery, Values nsDecls) throws WMDocumentException {


		if (doc == null)
			{
				new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.NODE_PARA_NULL, "");
			}
			List path = new List();

			// look for nodeId in document
			// if found, construct query string based on document, node, attribute name, textQuery.
			// if not found, the query is null
			if (doc instanceof Node) {
				Node node = (Node) doc;

				if(getNodePath(node, nodeId, path) != null) {
					query = getAbsoluteObjectRef(node, path, attrName, textQuery, nsDecls);
				} else {
					query = null;
				}
			} else {
				Object[] sub = new Object[]{doc.getClass().getName()};
				throw new WMDocumentException(XqlExceptionBundle.class, XqlExceptionBundle.OBJ_TYPE_UNSUPPORTED, "", sub);
			}
	}


	/**
	* This method is used to retrieve the generated query string which will either
	* point at a Node (ex. /name[0]...) or at an Attribute (ex. /name[0]/@attrName).
	*
	*@return a String containing the XQL query string built by this class for the specified Node or Attribute in the document.
	*/
	public String getQuery() {
		// This is null when the node was not found in a Node document.
		return query;
	}


	/**
	* Attempts to find a pathway of Nodes through the XML document from the Node with nodeId
	* to node.
	*
	* Our goal here is to come up with a List of Nodes such that
	* the first item in the List is the Node with nodeId
	* and each additional item is the parent of the previous Node.
	*
	* The method first attempts to find this list through making a quick
	* pass over the document to find the Node with nodeId and
	* building a list.  
	*
	* If this fails to find the Node with nodeId, then the slow method
	* is called to traverse the document as follows.  Through depth first search,
	* we enter each Node and return the found Node to the Node's parent if nodeId is found
	* or NULL if it wasn't.  The List is constructed by the simple fact that when nodeId is found,
	* the Node with nodeId will be the first entry in the list.  Subsequently added ancestors follow it.
	*
	*
	* @param node the XML document to travel
	* @param nodeId the int position of the node
	* @param path the List to construct the path in
	*
	*
	*/

	public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException 
	{
		// The quick pass trusts that child positions increase in document order and can miss the
		// node when they do not, so a null here triggers the full search.
		Node result = quicklyGetNodePath(node, nodeId, path);

		if(result == null) {
			// if node not found, we have to do a more complete (slower) parse of the tree.
			path.reset();
			// Walks every child in order, so it finds the node whatever order the positions are
			// in.
			result = slowlyGetNodePath(node, nodeId, path);
		}
		return result;
	}


	/**
	 * Looks through the tree to find the node #nodeId. 
	 * It will try to navigate using the knowledge that the
	 * children nodes are in increasing order.
	 *
	 * This may fail if the node structure violates that assumption.
	 *
	 * @param node is the root node to look from
	 * @param nodeId is the id of the node we are looking for
	 * @param path is the List in which the path is collected
	 **/
	private static Node quicklyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException 
	{
		if(node == null) {
			return null;
		}

		if(node.getPosition() == nodeId) {
			return node;
		}

		Node child = node.getFirstChild();
		if(child == null) {
			return null;
		}

		// attempt to optimize on the position of the nodes
		Node lookAhead = node.getNextSiblingOfChild(child);
		while(lookAhead != null &&
		      nodeId >= lookAhead.getPosition()) {
			child = lookAhead;
			lookAhead = node.getNextSiblingOfChild(lookAhead);
		}
		
		// Recurses through getNodePath rather than the quick pass, so a subtree that breaks the
		// ordering still gets the full search.
		Node theNode = getNodePath(child, nodeId, path);

		if(theNode != null) {
			// The path is filled as the recursion unwinds. Element 0 is the target node itself,
			// each later element is the parent of the one before, and the root passed in is never
			// added.
			path.addElement(child);
			return theNode;
		} else {
			return null;
		}
	}


	/**
	 * Slowly, looks through the tree to find the node #nodeId.
	 *
	 * @param node is the root node to look from
	 * @param nodeId is the id of the node we are looking for
	 * @param path is the List in which the path is collected
	 **/
	private static Node slowlyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException 
	{
		if(node == null) {
			return null;
		}

		if(node.getPosition() == nodeId) {
			return node;
		}

		Node child = node.getFirstChild();
		while(child != null) {
			Node theNode = slowlyGetNodePath(child, nodeId, path);

			if(theNode != null) {
				// Same path order as the quick pass: target first, outermost child of the root
				// last.
				path.addElement(child);
				return theNode;
			}
			child = node.getNextSiblingOfChild(child);
		}

		return null;
	}


	private String getAbsoluteObjectRef(Node doc, List path, String attrName, boolean textQuery, Values nsDecls) throws WMDocumentException {
		if (path == null) {
			return null;
		}

		Node current = null;
		StringBuffer name = new StringBuffer();
		int iSize = path.size(); // element count
		
		// Walks the path backwards so the query runs from the outermost ancestor down to the
		// target node. Nodes without a local name add no step.
		for (int i = iSize; i > 0; i--) {
				// we know that the previous element of path must exist
				current = (Node)path.elementAt(i-1);
				// figure out what the prefix for the current node should be ("" or p1 or gx ...)
				if (current.getLocalName() != null) { 
					String tmpName = makePrefix(current, nsDecls);
					if (tmpName.length() > 0) {
						// The colon is added only when a prefix exists, so unqualified names stay
						// bare.
						tmpName = tmpName.concat(":");
					}
					name.append(tmpName + current.getLocalName() + "[" + getIndex(doc, current) + "]/");
				}
		} // end for

		String query;
		// An empty path means nodeId was the document root itself, so the query is just "/".
		if(path.size() == 0) {
			query = "/";
		} else {
			if(current.isXML()) {
				query = "/" + name.toString();
			} else {
				// For non-XML documents the whole path is lowercased, so names match whatever
				// their case in the source. The check uses the target node's isXML only.
				query = "/" + name.toString().toLowerCase();
			}
		}

		if (attrName != null) {
			// construct query for the attribute
			if (textQuery) {
				query = query + "@" + attrName + "/text()";
			}
			else {
				query = query + "@" + attrName;
			}
		}
		else {
			// construct query for Node
			if (textQuery) {
				query = query + "text()";
			}
			else {
				// Each step is built with a trailing "/". A plain node query drops it, and the
				// text() and attribute forms use it as their separator.
				query = query.substring(0, query.length()-1); // drop the trailing '/'
			}
				
		}
		return query;
	}

	private static String makePrefix(Node node, Values nsDecls) {
		Name prefix = null;

		if(nsDecls != null && node.getNamespaceUri() != null) {
			String uri = node.getNamespaceUri().toString();
		
			// The first declared prefix whose URI matches wins. The node's own prefix is used only
			// when no declaration matches or no declarations were passed.
			for(Enumeration e = nsDecls.keys(); e.hasMoreElements();) {
				String newPrefix = (String)e.nextElement();
				String newUri = nsDecls.get(newPrefix).toString();

				if(newUri.equals(uri)) {
					return newPrefix;
				}
			}
		}

		prefix = node.getNamespacePrefix();
		if(prefix != null) {
			return prefix.toString();
		} else {
			// An empty prefix tells the caller to write the name with no colon.
			return "";
		}
	}


	private String getAbsoluteObjectRef(Node doc, 
	                                    Node node,
	                                    String attrName, 
	                                    boolean textQuery,
	                                    Values nsDecls) throws WMDocumentException {
		List path = new List();
	  	if(getNodePath(doc, node.getPosition(), path) != null) // parse the DOM and get the parent nodes of the current node
			return getAbsoluteObjectRef(doc, path, attrName, textQuery, nsDecls);
		else 
			return null;
	}
															 


	/**
	 * Gets the index of the current node from the document.  The main problem is
	 * we need to find the index only of nodes that are at the same level of the
	 * hierarchy and have the same local name and namespace URI.
	 * @param doc the doc to get the index from
	 * @param node the current Node
	 * @return the index of the current node.
	 * @exception WMDocumentException
	 */
	private int getIndex(Node doc, Node node) throws WMDocumentException
	{
		int iCtr = 0;
		Node parent = null;
		List path = new List();

		// Get the appropriate level parent of the current node.
	  	getNodePath(doc, node.getPosition(), path);
		// Element 0 of the path is the node itself and element 1 is its parent. A one-element path
		// means the node is a direct child of doc.
		if(path.size() > 1) {
			parent = (Node)path.elementAt(1); // this is the next higher node up from current
		} else {
			parent = doc;
		}
		if(parent == null) {
			return iCtr;
		}

		// Get the number using the parents next sibling call
		Node sibling = parent.getFirstChild();
		
		// Counts earlier element siblings (type 2) with the same local name and the same namespace
		// URI, or with no URI on both, so the index is zero-based. The third "item" element under
		// one parent gets index 2, and the first gets 0.
		while(sibling != node && sibling != null) {
			// count element siblings (node type 2) with matching namespace, local name
			if (sibling.getNodeType() == Node.ELEMENT_NODE &&
					node.getLocalName().equals(sibling.getLocalName()) &&
					( (node.getNamespaceUri() == null && sibling.getNamespaceUri() == null) ||
				 		 ( node.getNamespaceUri() != null &&
					   		 sibling.getNamespaceUri() != null &&
							 node.getNamespaceUri().equals(sibling.getNamespaceUri()))
					 )) {
				iCtr++;
			}
			sibling= parent.getNextSiblingOfChild(sibling);
		}
		return iCtr;
	}

	private static IData getIDataPath(IData doc, Object node) {
		IData ida = IDataFactory.create();

		if(doc == null) {
			return ida;
		}
		slowlyGetIDataPath(doc, node, ida);
		return ida;
	}
	
	/**
	 * Looks through the tree to find the given node object.
	 *
	 * @param tree is the root node to look from
	 * @param nodeId is the node object we are looking for
	 * @param path is the IData in which the ancestors are collected
	 **/
	private static Object slowlyGetIDataPath(Object tree, Object nodeId, IData path) 
	{
 		if (tree == null) {
			return null;
		}

		// Matching is by identity, not equals, so an equal but separate object is not found.
		if (tree == nodeId) {
			return tree;
		}
		
		if (tree instanceof IData) {
			IData  node = (IData) tree;
			IDataCursor child= node.getCursor();
			while(child.next()) {
				Object value = child.getValue();
				Object theNode = null;
		
				// Each element of an IData array is searched as its own subtree. On a match the
				// whole array, not the element, is recorded under the key.
				if (value instanceof IData[]) {
					// loop over all the subtrees
					IData[] ida = (IData[]) value;
					int numElements = ida.length;
					for (int i = 0; i < numElements; i++) {
						theNode = slowlyGetIDataPath(ida[i], nodeId, path);
						if (theNode != null) {
							IDataCursor id = path.getCursor();
							id.last();
							// Entries are appended as the recursion unwinds, so the innermost key
							// comes first and the outermost key under the root comes last.
							id.insertAfter(child.getKey(), value);
							id.destroy();
							child.destroy();
							return theNode;
						}
					}
				}
				else {
					theNode = slowlyGetIDataPath(value, nodeId, path);
					if (theNode != null) {
						IDataCursor id = path.getCursor();
						id.last();
						id.insertAfter(child.getKey(), value);
						id.destroy();
						child.destroy();
						return theNode;
					}
				}
			}
			child.destroy();
		}
		return null;
	}

	public static String buildQueryFromList(IData ancestors) {
 		String query = "";
		IDataCursor id = ancestors.getCursor();
		Object child = null;

		// Reads the ancestors from last to first, which is top-down from the root. child holds the
		// previous, enclosing value, and it is null on the first step, which writes "/key[0]".
		if (id.last() ) 
		{
			do {
				String childName = id.getKey();
				Object childValue = id.getValue();

				if (child instanceof IData[]) {
					IData[] dataArray = (IData[]) child;

					for (int j = 0; j < dataArray.length; j++ ) {
						if (dataArray[j] == childValue) {
							break;
						}
					}

					// A step out of an array writes "//" and the key, and gives no index.
					query = query + "//" + childName;
				} else if (child instanceof IData) {
					IDataCursor cursor = (((IData) child).getCursor());

					int k = 0;
					while (cursor.next()) {
						if (cursor.getValue() == childValue) {
							break;
						}
						k++;
					}
		
					int sibling = -1;
					String sName = childName;
					// Counts keys equal to this key up to and including the matching value, so the
					// index is zero-based among same-named keys. With keys a, b, a and the second
					// "a" as the target, the step is "a[1]".
					if (cursor.first()) 
					{
						do {
							String tmpKey = cursor.getKey();
							if (sName.equals(tmpKey)) 
							{
								sibling++;
							}
						} while (cursor.getValue() != childValue && cursor.next());
					}

					query = query + "/" + childName + "[" + sibling + "]";
					cursor.destroy();
				} else {
					query = query + "/" + childName + "[0]";
				}
				child = childValue;
			} while (id.previous());	
		}
		id.destroy();
		return query;
	}
}
