/*
 * Implements regex("pattern"), a filter that returns a node's raw text when a Perl5 regular
 * expression is found anywhere in it, and null otherwise. The pattern is compiled once in the
 * constructor, and getValue reuses that compiled pattern and one shared matcher for every node it
 * evaluates; when the target type is 6 the attribute raw text is tested.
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

class ParsedMethod_regex extends ParsedMethod
{

    ParsedMethod_regex(ParsedExpression leftOperand, List paramList, int targetType)
        throws WattExpressionException
    {
        super(leftOperand, targetType);
        // Exactly one argument is allowed; a null list or any other count goes to
        // reportInvalidParamCount.
        if(paramList == null || paramList.size() != 1)
            ParsedInvocation.reportInvalidParamCount("regex");
        param = (ParsedExpression)paramList.elementAt(0);
        // Only a ParsedText literal is accepted, because the pattern must be known at parse time
        // to be compiled here.
        if(!(param instanceof ParsedText))
            throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
        String sParameter = ((ParsedText)param).getText();
        compiler = new Perl5Compiler();
        matcher = new Perl5Matcher();
        try
        {
            pattern = compiler.compile(sParameter);
        }
        catch(MalformedPatternException mpe)
        {
            // A malformed pattern is reported while parsing, carrying the ORO exception text.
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
                    // contains() succeeds on a match anywhere in the value, so pattern "ab"
                    // accepts "cabd".
                    if(val != null && matcher.contains(val, pattern))
                        return val;
                }
            }
        } else
        if(node != null)
        {
            String val = om.getNodeRawText(node);
            synchronized(matcher)
            {
                if(val != null && matcher.contains(val, pattern))
                    return val;
            }
        }
        // A null node, null raw text or no match all give null.
        return null;
    }

    String toXmlString(int indentLevel)
    {
        return (new StringBuffer()).append(ParsedExpression.tab(indentLevel)).append("<REGEX>\n").append(param.toXmlString(indentLevel + 1)).append(ParsedExpression.tab(indentLevel)).append("</REGEX>\n").toString();
    }

    String toXqlString()
    {
        return (new StringBuffer()).append("regex(").append(param.toXqlString()).append(")").toString();
    }

    ParsedExpression param;
    PatternCompiler compiler;
    PatternMatcher matcher;
    Pattern pattern;

}
