/*
 * Represents a quoted string literal in a query. It evaluates to that string whatever the
 * reference node is, and tests true.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.StringToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class ParsedText
  extends ParsedExpression
{
    /**
     * Built once in the constructor, and getResults returns this same set on every call, so all
     * callers share one instance.
     */
    ResultSet constantResult = new ResultSet (2);
    String stringObject;

    static ParsedExpression createXql (TokenBuffer tokens,
				       ParsedQuery parsedQuery)
      throws WattExpressionException
    {
	// The caller must leave a string token current, or the cast throws ClassCastException; the
	// token is then consumed.
	StringToken token = (StringToken) tokens.getCurrent();
	tokens.advance();
	return new ParsedText (token.getString());
    }
 
    ParsedText (String stringValue)
    {
	stringObject = stringValue;
	constantResult.addValue (stringObject, 0);
    }

    String getText()
    {
	return stringObject;
    }

    int getResultType()
    {
	return 3;
    }

    boolean isRelative()
    {
	return true;
    }

    void addToResults (QueryContext cx, ReferenceNode refNode,
		       ResultSet results)
      throws WattEvaluationException
    {
	results.addValue (stringObject, 0);
    }

    boolean getBoolean (QueryContext cx, ReferenceNode refNode)
      throws WattEvaluationException
    {
	// A text literal tests true whatever its content.
	return true;
    }

    ResultSet getResults (QueryContext cx, ReferenceNode refNode)
      throws WattEvaluationException
    {
	return constantResult;
    }

    String toXmlString (int t)
    {
	return new StringBuffer().append (tab (t)).append ("<text>")
	  .append (stringObject).append ("</text>\n").toString();
    }

    String toXqlString()
    {
	// Wraps the text in single quotes when it contains a double quote; otherwise it uses double
	// quotes.
	if (stringObject.indexOf ('\"') >= 0) {
	    return new StringBuffer().append('\'').append(stringObject)
			    .append('\'').toString();
	}
	return new StringBuffer().append('\"').append(stringObject)
			    .append('\"').toString();
    }
}
