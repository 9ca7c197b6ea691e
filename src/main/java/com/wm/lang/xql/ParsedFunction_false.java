/*
 * Implements false(), a constant function that takes no arguments and always yields the single
 * Boolean false.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedFunction_false extends ParsedFunction
{
    /**
     * One shared result, built once, holding false at position 0; getResults hands out this same
     * instance on every call, so any change to it would be seen by later callers.
     */
    static ResultSet constantResult;
    static Boolean   booleanObject;

    static {
        constantResult = new ResultSet(2);
        booleanObject = new Boolean(false);
        constantResult.addValue(booleanObject, 0);
    }

    ParsedFunction_false(List params, int prevDotType)
    	throws WattExpressionException	
    {
        // Any argument list counts as a wrong count, since the function takes none.
        if (params != null) {
            ParsedInvocation.reportInvalidParamCount("false");
        }
    }

    int getResultType()
    {
        return 0;
    }

    boolean isRelative()
    {
        return true;
    }

    void addToResults(QueryContext context, ReferenceNode node,
                      ResultSet rs)
    	throws WattEvaluationException
    {
        rs.addValue(booleanObject, 0);
    }

    boolean getBoolean(QueryContext context, ReferenceNode node)
    	throws WattEvaluationException
    {
        return false;
    }


    ResultSet getResults(QueryContext context, ReferenceNode node)
    {
        return constantResult;
    }

    String toXmlString(int tabs)
    {
        return tab(tabs) + "<false/>\n";
    }

    String toXqlString()
    {
        return "false()";
    }
}
