package com.wm.app.b2b.util;

import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.Values;

/**
 * Generates the query (of a given query type) that finds one node, given by its position, within
 * a node tree.
 */
public class GenerateQueryString
{
    Node node;
    String queryType;
    Object nodeID;
    String attr;
    boolean textQuery;
    Values nsDecls;

    public GenerateQueryString(Node node, String queryType, Object nodeID, String attr,
                               boolean textQuery, Values nsDecls)
    {
        this.node = node;
        this.queryType = queryType;
        this.nodeID = nodeID;
        this.attr = attr;
        this.textQuery = textQuery;
        this.nsDecls = nsDecls;
    }

    /**
     * Returns the query for the node whose position is the node ID (a decimal string or a
     * number).
     */
    public String execute() throws Exception
    {
        // Numbers are truncated, so 3.9 gives 3. Strings are trimmed, so " 12 " gives 12. Text
        // that is not a number throws NumberFormatException, and a null nodeID throws
        // NullPointerException.
        int id = (nodeID instanceof Number) ? ((Number)nodeID).intValue()
                                            : Integer.parseInt(nodeID.toString().trim());
        return TreeExpression.generateQueryString(queryType, node, id, attr, textQuery, nsDecls);
    }
}
