/*
 * Implements the no-argument nodetypestring() query method, which yields the object model's node
 * type string for each node, or the fixed string "attribute" when the target type is 6.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_nodeTypeString extends ParsedMethod
{

    ParsedMethod_nodeTypeString(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Any parameter list that is not null, even an empty one, counts as a wrong argument
        // count.
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("nodetypestring");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
    {
        // The attribute case short-circuits here, so the object model is never asked about it.
        if(targetType == 6)
            return "attribute";
        else
            return om.getNodeTypeString(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<NODETYPESTRING/>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append(getOperandXql()).append("nodetypestring").append("()").toString();
    }
}
