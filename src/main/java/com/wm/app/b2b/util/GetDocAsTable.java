/*
 * Walks an XML node depth-first from a starting node and flattens it into a String[n][6] table,
 * one row per element, comment, processing instruction or attribute, holding name, type code,
 * depth, value, position and namespace prefix. The Node constructor first inverts the document's
 * prefix-to-URI declarations into uriList. addNodes then fills list with ODPair entries in
 * document order, and the constructor turns each entry into a row. getValues exposes that table
 * with the document's system and public IDs and its namespace declarations; the table is built
 * once, during construction.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Flattens an XML node tree into a table of rows (name, type, depth, value, position, prefix).
 */
public final class GetDocAsTable implements ValuesCodable {

    public static final int CORSVC0007 = 7;
	Node root;
	Vector list;
	/**
	 * Each row is String[6]: 0 qualified name, 1 type code, 2 depth, 3 value, 4 position, 5 prefix
	 * or null.
	 */
	String[][] table;
	Values nsdeclList;
    int index; 
    /**
     * Maps a namespace URI string to the prefix declared for it; it is built from nsdeclList so
     * that declared prefixes take precedence over a node's own prefix.
     */
    Hashtable uriList;

    // table values
	public static final String DOCUMENTNODE = "1";
	public static final String ELEMENTNODE = "2";
	public static final String TEXTNODE = "3";
	public static final String CDATANODE = "4";
	public static final String PINODE = "5";
	public static final String COMMENTNODE = "6";
	public static final String SOURCENODE = "7";
    public static final String ATTRIBUTENODE = "14";
	public static final String PROXYNODE =  "16";
    public static final String REGIONNODE = "32";
    public static final String COMMENT_NAME = "Comment";

	/**
	 * Maps a node type to the string codes above. Attribute rows take ATTRIBUTENODE directly and
	 * never pass through here. Any unlisted type is logged at debug with message 7 and yields an
	 * empty string.
	 */
	private String nodeTypeToString(int type) {
        String ret;
		switch(type) {
            case Node.DOCUMENT_NODE:
                ret = DOCUMENTNODE;
                break;
            case Node.ELEMENT_NODE:
                ret = ELEMENTNODE;
                break;
            case Node.TEXT_NODE:
                ret = TEXTNODE;
                break;
            case Node.PI_NODE:
                ret = PINODE;
                break;
            case Node.COMMENT_NODE:
                ret = COMMENTNODE;
                break;
            case Node.SOURCE_NODE:
                ret = SOURCENODE;
                break;
            case Node.CDATA_NODE:
                ret = CDATANODE;
                break;
            default:
				JournalLogger.logDebug(CORSVC0007, Debug2.FAC_CORSVC, new Integer(type));
                ret = "";
                break;
        }
		return ret;
	}

    /**
     * The list is freshly created and empty, so the table has zero rows. root and nsdeclList stay
     * unset, so getValues reports empty IDs and the single empty-string nsDecls cell.
     */
    public GetDocAsTable(IData root) throws WMDocumentException {
		list = new Vector();

		int lSize = list.size();
		table = new String[lSize][6];
		for (int i = 0; i < lSize; i++) {
			ODPair od = (GetDocAsTable.ODPair)list.elementAt(i);
			Object o = od.o;
			if (o instanceof IData) {
			} 
			table[i][0] = "key";
			table[i][1] = nodeTypeToString(2);
			table[i][2] = Integer.toString(od.d);
			table[i][3] = "value";
			table[i][4] = od.position;
			table[i][5] = null;	
		}
		uriList = null;
	}

    public GetDocAsTable(Node el) throws WMDocumentException {
		root = el;
		list = new Vector();
		// Namespaces must be read before addNodes runs, because the prefix lookup in addNodes
		// reads uriList.
		Document doc = el.getDocument();
		nsdeclList = doc.getNamespaces();
		uriList = makeURIList(nsdeclList);
		addNodes(el, 0);

		int lSize = list.size();
		table = new String[lSize][6];
		for (int i = 0; i < lSize; i++) {
			ODPair od = (GetDocAsTable.ODPair)list.elementAt(i);
			Object o = od.o;
			if (o instanceof Attribute) {
				Attribute attribute = (Attribute)o;
				String prefix = od.nsprefix;
				if (prefix != null) {
					// The attribute name becomes prefix:local when a prefix was resolved; for
					// example, prefix xs with local name type gives xs:type.
					table[i][0] = prefix + ":" + attribute.getLocalName().toString();
				}
				else {
					table[i][0] = attribute.getLocalName().toString();
				}
				table[i][1] = ATTRIBUTENODE;
				table[i][2] = Integer.toString(od.d);
				table[i][3] = attribute.getValue();
				table[i][4] = od.position;
				table[i][5] = od.nsprefix;
			}
			else {
				Node e = (Node) o;
				String prefix = od.nsprefix;
                int type = e.getNodeType();
				// Comments get the fixed name Comment and processing instructions get their
				// target. Other nodes use the resolved prefix and local name, and a node with
				// neither a prefix nor a local name leaves column 0 null.
				if (type == Node.COMMENT_NODE) {
					table[i][0] = COMMENT_NAME;
				}
				else if (type == Node.PI_NODE) {
					table[i][0] = e.getPITarget().toString();
				}
				else if (prefix != null) {
					table[i][0] = prefix + ":" + e.getLocalName().toString();
				}
				else {
                    if (e.getLocalName() != null) {
					 table[i][0] = e.getLocalName().toString();
                	}
				}

				table[i][1] = nodeTypeToString(e.getNodeType());
				table[i][2] = Integer.toString(od.d);
				String text;
				// The value is the PI data for processing instructions, the comment text for
				// comments, and otherwise the concatenated text of the children. A
				// WMDocumentException yields an empty value rather than failing the whole table.
				try {
					int type2 =  e.getNodeType();
					if (type2 == Node.PI_NODE) {
						text = e.getPIData();
					}
					else if (type2 == Node.COMMENT_NODE) {
						text = e.getComment();
					}
					else {
						text = e.getTextOfChildren();
					}
				} catch (WMDocumentException we) {
					text = "";
				}
				table[i][3] = text;
				table[i][4] = od.position;
				table[i][5] = od.nsprefix;
			}
		}
    }
	
	
	/**
	 * One pending row: the node or attribute, its depth, its resolved prefix, and its position
	 * kept as a string.
	 */
	class ODPair{ 
        Object o;
        int d; 
		String nsprefix;
		String position;
        
        ODPair(Object o, int d, String prefix, int position) {
            this.o = o;
            this.d = d;
			nsprefix = prefix;	
			this.position = Integer.toString(position);	
        } 
    } ;
    
    /**
     * Returns the node behind row idx, or null when that row is an attribute; list entries line up
     * one-to-one with table rows.
     */
    Node getNode(int idx) {
      Object o = ((ODPair)list.elementAt(idx)).o;
      if (o instanceof Node) {
	      return (Node)o;
      } else {
	      return null;
	  }
    } 
 
	/**
	 * Preorder walk that adds the node, then its attributes at depth + 1 with the element's own
	 * position, then recurses into children at depth + 1. Text and false nodes are skipped, so
	 * text reaches the table only through its parent's value column. Example: a root at 0 with
	 * attribute id and child item gives rows root 0, id 1, item 1.
	 */
	void addNodes(Node el, int depth)  throws WMDocumentException {
		if(el == null || el.getNodeType() == Node.TEXT_NODE || el.isFalseNode()) {
			return;
		}
		String prefixstring = null;
		// The prefix declared for the node's URI wins; the node's own prefix is used only when no
		// declaration matches.
		if (el.getNamespaceUri() != null) {
			prefixstring = (String)uriList.get(el.getNamespaceUri().toString());
		}	
		if (prefixstring == null) {
			if (el.getNamespacePrefix() != null) {
				prefixstring = el.getNamespacePrefix().toString();	
			}
		}
		int position = el.getPosition();
		list.addElement(new ODPair(el, depth, prefixstring, position));	
		Attribute attr = el.getFirstAttribute();
		while (attr != null) {
			String prefstring = null;
			if (attr.getNamespaceUri() != null) {
				prefstring = (String)uriList.get(attr.getNamespaceUri().toString());
	    	}	
			if (prefstring == null) {
				if (attr.getNamespacePrefix() != null) {
					prefstring = attr.getNamespacePrefix().toString();	
				}
			}
			list.addElement(new ODPair(attr, depth + 1, prefstring, position));	
			attr = attr.getNext();
        }

		Node child = el.getFirstChild();
		while(child != null) {        
          addNodes(child, depth + 1);
			child = el.getNextSiblingOfChild(child);
		}
	}


    /******************************************
     * ValuesCodable
     ******************************************/
    public Values getValues() {
		// systemID and publicID stay empty strings when there is no root or when the document
		// lookup throws.
		Values v = new Values();
		String systemID = "";
		String publicID = "";
		if (root != null) {
			try {
		 		systemID = root.getDocument().getSystemId();	
				publicID = root.getDocument().getPublicId();	
			} catch (WMDocumentException x) {
			}
		}
		v.put("systemID", systemID);
		v.put("publicID", publicID);
		Object nsDecls = getNSDecls();
		v.put("nsDecls", nsDecls);	
        v.put("nodes", table);
        return v;
	}

	
	/**
	 * Returns one {prefix, uri} row per declaration, in the order the Values enumerates its keys.
	 * When there are no declarations it returns a single cell holding an empty string.
	 */
	String[][] getNSDecls() {
		String[][] nsstrings = new String[][]{{""}};
		if (nsdeclList == null || nsdeclList.size() == 0) {
			return nsstrings;
		}
		nsstrings = new String[nsdeclList.size()][2]; 
		Enumeration keys = nsdeclList.keys();	
		int i=0;	
		while (keys.hasMoreElements()) {
			String nextkey = (String) keys.nextElement();
			Name value = (Name)nsdeclList.get(nextkey);
			nsstrings[i][0] = nextkey;
			nsstrings[i++][1] = value.toString();
		}
		return nsstrings;
	}

	// /////////////////////////////////////////////////////////////////// 
	// to get the prefix associated with every uri name
	////////////////////////////////////////////////////////////////////// 
	private static Hashtable makeURIList(Values nsdeclList) {
		Hashtable uriList = new Hashtable();
		if (nsdeclList != null) {
			Enumeration keys = nsdeclList.keys();	
			while (keys.hasMoreElements()) {
				String nextkey = (String) keys.nextElement();
				String value = ((Name)nsdeclList.get(nextkey)).toString();
				uriList.put(value, nextkey);
			}	
		}
		return uriList;
	}

    /**
     * Does nothing, so an instance keeps whatever its constructor built.
     */
    public void setValues(Values v) {
	}



}
