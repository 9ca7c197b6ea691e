/*
 * Implements regexmatch("pattern"), a filter that returns a node's raw text only when the whole of
 * it matches a case-sensitive Perl5 regular expression, and null otherwise. The quoted pattern is
 * compiled once in the constructor, and getValue reuses it with one shared matcher; when the
 * target type is 6 the attribute raw text is tested.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

class ParsedMethod_regexMatch extends ParsedMethod
{

    ParsedMethod_regexMatch(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Exactly one argument is allowed; a null list or any other count goes to
        // reportInvalidParamCount.
        if(paramList == null || paramList.size() != 1)
            ParsedInvocation.reportInvalidParamCount("regexmatch");
        param = (ParsedExpression)paramList.elementAt(0);
        // The pattern must be a ParsedText literal so it can be compiled at parse time.
        if(!(param instanceof ParsedText))
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXMATCH_QUOTED_STRING, "");
        String sParameter = ((ParsedText)param).getText();
        compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
        try
        {
            pattern = compiler.compile(sParameter);
        }
        catch(MalformedPatternException mpe)
        {
            // A malformed pattern fails the parse with the ORO exception text.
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
                // Perl5Matcher keeps state from its last match, so evaluations that share this
                // node take turns on it.
                synchronized(matcher)
                {
                    // matches() covers the whole value: "a.c" accepts "abc" but rejects "xabc" and
                    // "ABC".
                    if(val != null && matcher.matches(val, pattern))
                        return val;
                }
            }
        } else
        if(node != null)
        {
            String val = om.getNodeRawText(node);
            synchronized(matcher)
            {
                if(val != null && matcher.matches(val, pattern))
                    return val;
            }
        }
        // A null node, null raw text or no full match all give null.
        return null;
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(ParsedExpression.tab(indentLevel)).append("<REGEXMATCH>\n").append(param.toXmlString(indentLevel + 1)).append(ParsedExpression.tab(indentLevel)).append("</REGEXMATCH>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append("regexmatch(").append(param.toXqlString()).append(")").toString();
    }

    ParsedExpression param;
    PatternCompiler compiler;
    PatternMatcher matcher;
    Pattern pattern;

}
