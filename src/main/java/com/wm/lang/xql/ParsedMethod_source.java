/*
 * Implements the no-argument source() query method, which returns the object model's source for
 * each node; when the target type is 6 it yields null without consulting the object model.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_source extends ParsedMethod
{

    ParsedMethod_source(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Any parameter list that is not null, even an empty one, is reported as a wrong argument
        // count.
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("source");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
        throws WMDocumentException
    {
        if(targetType == 6)
            return null;
        else
            return om.getNodeSource(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<SOURCE/>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append(getOperandXql()).append("source").append("()").toString();
    }
}
