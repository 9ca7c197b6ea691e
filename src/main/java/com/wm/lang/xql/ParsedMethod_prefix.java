/*
 * Implements the no-argument prefix() query method, which returns the name prefix of each node and
 * switches to the attribute-name lookup when the target type is 6.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_prefix extends ParsedMethod
{

    ParsedMethod_prefix(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Only a null list is accepted; any list, even an empty one, is reported as a wrong
        // argument count.
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("prefix");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
    {
        if(targetType == 6)
            return om.getAttributeNamePrefix(node);
        else
            return om.getNodeNamePrefix(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<PREFIX/>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append(getOperandXql()).append("prefix").append("()").toString();
    }
}
