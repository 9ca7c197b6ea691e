/*
 * Implements the no-argument value() query method, which returns each node's value from the object
 * model and uses the attribute value accessor when the target type is 6; either lookup may pass a
 * WMDocumentException to the caller.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_value extends ParsedMethod
{

    ParsedMethod_value(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Any parameter list that is not null, even an empty one, is reported as a wrong argument
        // count.
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("value");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
        throws WMDocumentException
    {
        if(targetType == 6)
            return om.getAttributeValue(node);
        else
            return om.getNodeValue(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<VALUE/>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append(getOperandXql()).append("value").append("()").toString();
    }
}
