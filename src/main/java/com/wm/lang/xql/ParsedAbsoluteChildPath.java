package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * Matches a path that is prefaced by "/"
 *
 */
class ParsedAbsoluteChildPath extends ParsedExpression
{

	// the parsed expression that appears after the "/"
	ParsedExpression operand;


	/**
	 * Creates a parse tree for an expression that begins with "/".
	 */
	static ParsedExpression createXql( TokenBuffer tokens, ParsedQuery parsedQuery, int dotResultType, Values namespaceHash )
		throws WattExpressionException
	{
		ParsedExpression parse;

		ExpressionToken token = tokens.getCurrent();
		if (token == null)
			throw new WattExpressionException(XqlExceptionBundle.class,
											  XqlExceptionBundle.MSG_PATH_MISSING,
											  "");

		// 307 is the "/" token
		if (token.getType() == XqlTokenBuffer.TOKEN_SLASH) {
			// This is a "/" expression and thus must have an operand.
			//
			// If we are at the end of the expression, make the operand a ParsedDot
			// pointing at the root node (result type 5).
			//
			token = tokens.next();
			// After the "/" the token stream may already be exhausted, so a bare "/" becomes a
			// ParsedDot of result type 5 instead of a parse error.
			if (token == null)
				parse = new ParsedDot(5);
			else
				parse = ParsedRelativeDescendantPath.createXql( tokens, parsedQuery, 5, namespaceHash );
			// Both branches are wrapped, so the root reference is forced even when the operand is
			// only a dot.
			parse = new ParsedAbsoluteChildPath(parse);
		}
		else {
			// Match relative child paths.  These are currently paths that
			// omit all of the "/" separators.  Unusual, but legal...
			//
			parse = ParsedRelativeDescendantPath.createXql( tokens, parsedQuery, dotResultType, namespaceHash );
		}

		return parse;
	}

	/**
	 * Creates a new ParsedAbsoluteChildPath object.
	 */
	ParsedAbsoluteChildPath(ParsedExpression operand)
	{
		this.operand = operand;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	int getResultType()
	{
		return operand.getResultType();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean isRelative()
	{
		return false;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	void addToResults( QueryContext cx, ReferenceNode refNode, ResultSet results )
		throws WattEvaluationException, WMDocumentException
	{
		// The incoming refNode is ignored: an absolute path always evaluates from the root,
		// whatever the context node.
		ReferenceNode rootRefNode = cx.getRootReferenceNode();
		operand.addToResults( cx, rootRefNode, results );
		// The root reference node is handed back to the context once the operand is done with it;
		// keep this pairing with getRootReferenceNode on every path.
		cx.putReferenceNode(rootRefNode);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean getBoolean( QueryContext cx, ReferenceNode refNode )
		throws WattEvaluationException, WMDocumentException
	{
		ReferenceNode rootRefNode = cx.getRootReferenceNode();
		boolean result = operand.getBoolean( cx, rootRefNode );
		// The node is returned before the result is, so the context gets it back whichever value
		// the operand yields.
		cx.putReferenceNode(rootRefNode);
		return result;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXmlString( int t )
	{
		StringBuffer sb = new StringBuffer();

		sb.append( ParsedExpression.tab(t) + "<CHILD-OF-ROOT>\n" );

		sb.append( operand.toXmlString(t+1) );

		sb.append( ParsedExpression.tab(t) + "</CHILD-OF-ROOT>\n" );

		return sb.toString();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXqlString()
	{
		// Round-trips to text by putting back the single "/" that the parser consumed.
		return "/" + operand.toXqlString();
	}


}
