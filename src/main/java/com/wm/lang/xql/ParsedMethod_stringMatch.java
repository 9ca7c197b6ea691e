/*
 * Implements stringmatch("pattern"), a filter that returns a node's raw text when a StringMatcher
 * built from the quoted argument accepts it, and null otherwise. The matcher is built once at
 * parse time and reused for every node; when the target type is 6 the attribute raw text is
 * tested.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.StringMatcher;

class ParsedMethod_stringMatch extends ParsedMethod
{

    ParsedMethod_stringMatch(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Exactly one argument is allowed; a null list or any other count goes to
        // reportInvalidParamCount.
        if(paramList == null || paramList.size() != 1)
            ParsedInvocation.reportInvalidParamCount("stringmatch");
        param = (ParsedExpression)paramList.elementAt(0);
        // Only a ParsedText literal is accepted, so the matcher can be built before evaluation.
        if(!(param instanceof ParsedText))
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.STRINGMATCH_QUOTED_STRING, "");
        String sParameter = ((ParsedText)param).getText();
        try
        {
            matcher = new StringMatcher(sParameter);
        }
        catch(Exception mpe)
        {
            // Any exception from building the matcher, not only a pattern error, is rewrapped with
            // its toString text.
            throw new WattExpressionException(mpe.toString());
        }
    }

    int getResultType()
    {
        return 3;
    }

    boolean isRelative()
    {
        return true;
    }

    Object getValue(ObjectModel om, Object node)
        throws WMDocumentException
    {
        if(targetType == 6)
        {
            if(node != null)
            {
                String val = om.getAttributeRawText(node);
                // Null raw text or a rejected value gives null, the same result as a null node.
                if(val != null && matcher.match(val))
                    return val;
            }
        } else
        if(node != null)
        {
            String val = om.getNodeRawText(node);
            if(val != null && matcher.match(val))
                return val;
        }
        return null;
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(ParsedExpression.tab(indentLevel)).append("<STRINGMATCH>\n").append(param.toXmlString(indentLevel + 1)).append(ParsedExpression.tab(indentLevel)).append("</STRINGMATCH>\n").toString();
    }

    String toXqlString()
    {
        // Writes only the call and its argument; no operand text is placed before it.
        return (new StringBuffer()).append("stringmatch(").append(param.toXqlString()).append(")").toString();
    }

    ParsedExpression param;
    StringMatcher matcher;

}
