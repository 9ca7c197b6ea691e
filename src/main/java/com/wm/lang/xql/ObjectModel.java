/*
 * Declares what XQL evaluation needs from a queryable tree beyond the child navigation of
 * QueryModel: node type codes, attribute and comment access, region tests, lookup by id, and node
 * names, text and values. Nodes and attributes travel as plain Objects, so each implementation
 * decides what they are and how its names split into prefix, base and namespace uri.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

/**
 * A kind of tree that XQL queries: XML/HTML nodes (ElementModel) or IData
 * (IDataModel).
 */
interface ObjectModel extends QueryModel
{
    /** Node type codes, the DOM ones where there is one. */
    Integer TYPE_INT_UNKNOWN = new Integer(0);
    Integer TYPE_INT_ELEMENT = new Integer(1);
    Integer TYPE_INT_ATTRIBUTE = new Integer(2);
    Integer TYPE_INT_TEXT = new Integer(3);
    Integer TYPE_INT_PI = new Integer(7);
    Integer TYPE_INT_COMMENT = new Integer(8);
    Integer TYPE_INT_DOCUMENT = new Integer(9);
    /**
     * Codes 100 and 101 lie outside the DOM node type numbers and mark IData and IData arrays.
     */
    Integer TYPE_INT_IDATA = new Integer(100);
    Integer TYPE_INT_IDATA_ARRAY = new Integer(101);

    Relation getRelation(RelationSpec relationSpec);

    void needNodePositions() throws WattEvaluationException;

    void addAttributes(Object node, ResultSet results);

    /**
     * The filtered form adds only attributes whose prefix-or-uri and name match, each read
     * according to its type argument.
     */
    void addAttributes(Object node, int prefixType, Name prefixOrUri, int nameType, Name name, ResultSet results);

    void addCommentChildren(Object parent, ResultSet results) throws WMDocumentException;

    /**
     * A region runs from startNode to endNode within containingNode, and the two flags say whether
     * each end belongs to it.
     */
    void addRegionNode(Object containingNode, Object startNode, boolean includeStart, Object endNode,
                       boolean includeEnd, ResultSet results) throws WMDocumentException;

    boolean containsRegion(Object containingNode, Object startNode, boolean includeStart, Object endNode,
                           boolean includeEnd) throws WMDocumentException;

    String getAttributeName(Object attribute);

    String getAttributeNameBase(Object attribute);

    String getAttributeNamePrefix(Object attribute);

    String getAttributeNamespaceUri(Object attribute);

    String getAttributeRawText(Object attribute);

    String getAttributeText(Object attribute);

    Object getAttributeValue(Object attribute);

    String getCommentText(Object node) throws WMDocumentException;

    /**
     * Unlike most members here it takes the query context, and it returns an xml Node.
     */
    Node getNodeById(QueryContext cx, String id) throws WattEvaluationException, WMDocumentException;

    String getNodeName(Object node);

    String getNodeNameBase(Object node);

    String getNodeNamePrefix(Object node);

    String getNodeNamespaceUri(Object node);

    String getNodeRawText(Object node) throws WMDocumentException;

    String getNodeSource(Object node) throws WMDocumentException;

    String getNodeText(Object node) throws WMDocumentException;

    Object getNodeValue(Object node) throws WMDocumentException;

    /**
     * Returns one of the TYPE_INT codes above.
     */
    Integer getNodeTypeInteger(Object node);

    String getNodeTypeString(Object node);

    boolean hasAttributes(Object node);

    boolean hasAttributes(Object node, int prefixType, Name prefixOrUri, int nameType, Name name)
        throws WMDocumentException;

    boolean hasCommentChildren(Object parent) throws WMDocumentException;

    /**
     * QueryContext.queryingHtml calls this once on the query target, caches the answer, and treats
     * a WMDocumentException as not HTML.
     */
    boolean isHtml(Object node) throws WMDocumentException;
}
