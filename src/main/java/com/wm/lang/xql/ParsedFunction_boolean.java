/*
 * Implements boolean(expr): it holds exactly one parsed argument and takes its truth value from
 * that argument's getBoolean. Its result type is 0, and whether it is relative depends on the
 * argument.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

//referenced classes of package com.wm.lang.xql:
//         ParsedFunction, ParsedInvocation, ParsedExpression

class ParsedFunction_boolean extends ParsedFunction
{

    /**
     * Exactly one argument is required; any other count is reported through the shared
     * parameter-count error.
     */
    ParsedFunction_boolean(List parms, int unused)
            throws WattExpressionException
    {
        if(parms == null || parms.size() != 1)
        {
            ParsedInvocation.reportInvalidParamCount("boolean");
        }
        parameter = (ParsedExpression)parms.elementAt(0);
    }

    int getResultType()
    {
        return 0;
    }

    boolean isRelative()
    {
        return parameter.isRelative();
    }

    void addToResults(QueryContext querycontext, ReferenceNode referencenode, ResultSet resultset)
            throws WattEvaluationException, WMDocumentException
    {
        // Adds the argument's boolean once for each result the argument yields, so an empty
        // argument result adds nothing; the loop condition runs the argument query again on every
        // pass.
        for(int iCtr = 0; iCtr < parameter.getResults(querycontext, referencenode).getSize(); iCtr++)
        {
            resultset.addValue(new Boolean(getBoolean(querycontext, referencenode)), referencenode.getPosition());
        }

    }

    boolean getBoolean(QueryContext querycontext, ReferenceNode referencenode)
            throws WattEvaluationException, WMDocumentException
    {
        return parameter.getBoolean(querycontext, referencenode);
    }

    String toXmlString(int i)
    {
        return tab(i) + "<BOOLEAN>\n" + parameter.toXmlString(i + 1) + tab(i) + "</BOOLEAN>\n";
    }

    String toXqlString()
    {
        return "boolean(" + parameter.toXqlString() + ")";
    }

    ParsedExpression parameter;
}
