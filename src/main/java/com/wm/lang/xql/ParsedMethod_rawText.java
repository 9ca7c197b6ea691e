/*
 * Implements the no-argument rawtext() query method, which returns each node's raw text from the
 * object model. When the target type is 6 the attribute raw-text accessor is used instead, and
 * either lookup may pass a WMDocumentException to the caller.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_rawText extends ParsedMethod
{

    ParsedMethod_rawText(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        if(paramList != null)
            ParsedInvocation.reportInvalidParamCount("rawtext");
    }

    int getResultType()
    {
        return 3;
    }

    Object getValue(ObjectModel om, Object node)
        throws WMDocumentException
    {
        if(targetType == 6)
            return om.getAttributeRawText(node);
        else
            return om.getNodeRawText(node);
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(tab(indentLevel)).append("<RAWTEXT/>\n").toString();
    }

    String toXqlString()
    {
        // Writes the operand's query text, then "rawtext()".
        return (new StringBuffer()).append(getOperandXql()).append("rawtext").append("()").toString();
    }
}
