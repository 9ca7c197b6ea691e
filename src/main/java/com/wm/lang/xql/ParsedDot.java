/*
 * Represents the "." term, which stands for the current reference node. It always counts as
 * relative, always tests true, and adds that node with its position to results.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;

class ParsedDot extends ParsedExpression
{
    /**
     * Result type taken from the parse context in which the dot appeared.
     */
    int resultType;

    ParsedDot(int resultType) {
        this.resultType = resultType;
    }

    int getResultType()
    {
        return resultType;
    }

    boolean isRelative() {
        return true;
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException
    {
        results.addValue(refNode.getNode(), refNode.getPosition());
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode) throws WattEvaluationException
    {
        return true;
    }

    String toXmlString(int t)
    {
        return tab(t)+"<DOT/>";
    }

    String toXqlString()
    {
        return ".";
    }
}
