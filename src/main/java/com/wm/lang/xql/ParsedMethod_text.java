/*
 * Implements the no-argument text() query method, which returns each node's text from the object
 * model and uses the attribute text accessor when the target type is 6; either lookup may pass a
 * WMDocumentException to the caller.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_text extends ParsedMethod
{

    ParsedMethod_text(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Any parameter list that is not null, even an empty one, is reported as a wrong argument
        // count.
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("text");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
        throws WMDocumentException
    {
        if(targetType == 6)
            return om.getAttributeText(node);
        else
            return om.getNodeText(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<TEXT/>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append(getOperandXql()).append("text").append("()").toString();
    }
}
