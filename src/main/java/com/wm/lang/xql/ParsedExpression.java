package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;

/**
 * Base of the nodes of a parsed XQL query. Each node adds the values it
 * selects from a reference node to a result set, or tests whether it
 * selects anything.
 */
abstract class ParsedExpression
{
    /** The empty result set, shared and never written. */
    static final ResultSet emptySet = new ResultSet(0);

    /** Indentation for the XML form of a parse. */
    static String tab(int t)
    {
        return VariableUtils.tab(t);
    }

    /** One of the type codes: 0 boolean, 1 integer, 2 float, 3 string, 4 long, 5 element, 6 attribute. */
    abstract int getResultType();

    /**
     * Only the subclasses define what relative means here.
     */
    abstract boolean isRelative();

    abstract void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
        throws WattEvaluationException, WMDocumentException;

    abstract boolean getBoolean(QueryContext cx, ReferenceNode refNode)
        throws WattEvaluationException, WMDocumentException;

    /** Returns a new result set holding what this expression selects. */
    ResultSet getResults(QueryContext cx, ReferenceNode refNode)
        throws WattEvaluationException, WMDocumentException
    {
        // Each call gets a fresh set from the context; addToResults appends to it, so two calls
        // never share storage.
        ResultSet rs = cx.getResultSet();
        addToResults(cx, refNode, rs);
        return rs;
    }

    /**
     * t is the indentation depth passed to tab.
     */
    abstract String toXmlString(int t);

    abstract String toXqlString();
}
