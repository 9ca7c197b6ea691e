/*
 * Implements comment(), which takes no arguments and selects the comment children of the context
 * node through the query model. getBoolean reports whether any such children exist.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

//referenced classes of package com.wm.lang.xql:
//         ParsedFunction, ParsedInvocation, ParsedExpression

class ParsedFunction_comment extends ParsedFunction
{

    /**
     * Any argument list at all, even an empty one, is reported as an invalid parameter count.
     */
    ParsedFunction_comment(List parms, int unused)
            throws WattExpressionException
    {
        if(parms != null)
        {
            ParsedInvocation.reportInvalidParamCount("comment");
        }
    }

    int getResultType()
    {
        return 3;
    }

    boolean isRelative()
    {
        // Always relative, because the result depends on the context node.
        return true;
    }

    void addToResults(QueryContext querycontext, ReferenceNode referencenode, ResultSet resultset)
            throws WattEvaluationException, WMDocumentException
    {
        querycontext.getModel().addCommentChildren(referencenode.getNode(), resultset);
    }

    boolean getBoolean(QueryContext querycontext, ReferenceNode referencenode)
            throws WattEvaluationException, WMDocumentException
    {
        return querycontext.getModel().hasCommentChildren(referencenode.getNode());
    }

    String toXmlString(int i)
    {
        return tab(i) + "<COMMENT/>\n";
    }

    String toXqlString()
    {
        return "comment()";
    }
}
