/*
 * Implements id('value'), which asks the document model for the one node with the literal
 * identifier and yields it if present.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

class ParsedFunction_id extends ParsedFunction
{
    String          sParameter;
    ParsedExpression param;

    ParsedFunction_id(List parms, int prevDotType)
    	throws WattExpressionException	
    {
        if ((parms == null) || (parms.size() != 1)) {
            ParsedInvocation.reportInvalidParamCount("id");
        }

        // Only a quoted literal is accepted, so the identifier is fixed when the query is parsed.
        param = (ParsedExpression)parms.elementAt(0);
        if (param instanceof ParsedText) {
            sParameter = ((ParsedText)param).getText();
        } else {
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.ID_QUOTED_STRING, "");
        }
    }

    int getResultType()
    {
        return 5;
    }

    /**
     * The lookup never uses the context node, so the result is the same wherever it is evaluated.
     */
    boolean isRelative()
    {
        return false;
    }

    void addToResults(QueryContext context, ReferenceNode node,
                      ResultSet rs)
    	throws WattEvaluationException, WMDocumentException
    {
        Node nd = context.getModel().getNodeById(context, sParameter);
        if (nd != null) {
            // The found node keeps its own document position; an unknown identifier adds nothing.
            rs.addValue(nd, nd.getPosition());
        }
    }

    boolean getBoolean(QueryContext context, ReferenceNode node)
    	throws WattEvaluationException, WMDocumentException
    {
        // True only when the identifier names an existing node.
        return (context.getModel().getNodeById(context, sParameter) != null);
    }

    String toXmlString(int tabs)
    {
        return tab(tabs) + "<ID>\n"
            + param.toXmlString(tabs + 1)
            + tab(tabs) + "</ID>\n";
    }

    String toXqlString()
    {
        return "id(" + param.toXqlString() + ")";
    }
}
