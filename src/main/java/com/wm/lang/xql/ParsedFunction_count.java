/*
 * Implements count(expr): it holds one query argument, runs it against the context node, and adds
 * the number of results as an Integer. Literal text and numeric arguments are rejected at parse
 * time.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

//referenced classes of package com.wm.lang.xql:
//         ParsedFunction, ParsedInvocation, ParsedExpression, ParsedText,
//         ParsedInteger, ParsedFloat

class ParsedFunction_count extends ParsedFunction
{

    /**
     * Exactly one argument is required, and it must be a query rather than a quoted string,
     * integer or float literal.
     */
    ParsedFunction_count(List parms, int xqltype)
            throws WattExpressionException
    {
        if(parms == null || parms.size() != 1)
        {
            ParsedInvocation.reportInvalidParamCount("count");
        }
        parameter = (ParsedExpression)parms.elementAt(0);
        if((parameter instanceof ParsedText) || (parameter instanceof ParsedInteger) || (parameter instanceof ParsedFloat))
        {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.COUNT_QUERY_PARA, "");
        } else
        {
            return;
        }
    }

    int getResultType()
    {
        return 1;
    }

    boolean isRelative()
    {
        return true;
    }

    /**
     * The count is the size of the argument's result set, e.g. an argument that selects three
     * nodes adds 3 at the context node's position.
     */
    void addToResults(QueryContext querycontext, ReferenceNode referencenode, ResultSet resultset)
            throws WattEvaluationException, WMDocumentException
    {
        resultset.addValue(new Integer(parameter.getResults(querycontext, referencenode).getSize()), referencenode.getPosition());
    }

    /**
     * Always true, even when the count would be zero.
     */
    boolean getBoolean(QueryContext querycontext, ReferenceNode referencenode)
            throws WattEvaluationException, WMDocumentException
    {
        return true;
    }

    String toXmlString(int i)
    {
        return tab(i) + "<COUNT>\n" + parameter.toXmlString(i + 1) + tab(i) + "</COUNT>\n";
    }

    String toXqlString()
    {
        return "count(" + parameter.toXqlString() + ")";
    }

    ParsedExpression parameter;


}
