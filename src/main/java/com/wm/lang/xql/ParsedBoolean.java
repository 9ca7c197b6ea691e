/*
 * Parses the XQL constant functions true() and false() into a node that evaluates to a fixed
 * boolean whatever the reference node. createXql consumes a name, "(" and ")" in that order and
 * throws a different exception at the first token that does not fit. The constructor fixes the
 * primitive value, its boxed object and a one-entry result set. The evaluation methods only read
 * those fields and never use the query context.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.StringToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class ParsedBoolean extends ParsedExpression
{

	Boolean booleanObject;
	boolean booleanValue;
	/**
	 * Built once in the constructor; getResults returns this same instance on every call.
	 */
	ResultSet constantResult;

	/**
	 * Creates a parse tree for an expression that names a boolean value.
	 */
	static ParsedExpression createXql(	TokenBuffer tokens, ParsedQuery parsedQuery,
			int dotResultType )
		throws WattExpressionException
	{
		ParsedExpression parse = null;

		// token types: 104 name, 309 '(', 310 ')'
		ExpressionToken token = tokens.getCurrent();
		// A null token or any non-name token falls to the final else and raises BOOLEAN_EXPECTED.
		if (token != null && token.getType() == XqlTokenBuffer.TOKEN_NAME) {
			String name = ((StringToken)token).getString();
			token = tokens.next();
			if (token != null && token.getType() == XqlTokenBuffer.TOKEN_L_PAREN) {
				token = tokens.next();
				if (token != null && token.getType() == XqlTokenBuffer.TOKEN_R_PAREN) {
					// The name is checked only after the ")" is consumed. So "foo()" fails with
					// INVALID_BOOLEAN_METHOD rather than a parenthesis error, and "True()" is
					// accepted because the match ignores case.
					tokens.advance();
					if (name.equalsIgnoreCase("TRUE"))
						parse = new ParsedBoolean(true);
					else if (name.equalsIgnoreCase("FALSE"))
						parse = new ParsedBoolean(false);
					else
						throw new WattExpressionException(
							XqlExceptionBundle.class, XqlExceptionBundle.INVALID_BOOLEAN_METHOD, "", name );
				}
				else  // Error:  Expected ')'
					throw new WattExpressionException(
						XqlExceptionBundle.class, XqlExceptionBundle.RIGHT_PARATHE_EXPECTED, "" );
			}
			else  // Error:  Expected '('
				throw new WattExpressionException(
					XqlExceptionBundle.class, XqlExceptionBundle.LEFT_PARATHE_EXPECTED,	"" );
		}
		else							// Error: Expected a boolean name
			throw new WattExpressionException(
				XqlExceptionBundle.class, XqlExceptionBundle.BOOLEAN_EXPECTED, "" );
		
		// Never null here, since every branch that does not build a node throws.
		return parse;
	}

	/**
	 * Creates a new ParsedBoolean object.
	 */
	ParsedBoolean(boolean value)
	{
		booleanValue = value;
		booleanObject = new Boolean(value);
		constantResult = new ResultSet(2);
		constantResult.addValue(booleanObject,0);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	int getResultType()
	{
		return 0;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean isRelative()
	{
		return true;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	void addToResults( QueryContext cx, ReferenceNode refNode, ResultSet results )
		throws WattEvaluationException
	{
		// Appends the shared boxed object at position 0 instead of merging constantResult.
		results.addValue(booleanObject,0);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean getBoolean( QueryContext cx, ReferenceNode refNode )
		throws WattEvaluationException
	{
		return booleanValue;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	ResultSet getResults( QueryContext cx, ReferenceNode refNode )
	{
		return constantResult;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXmlString( int t )
	{
		if (booleanValue)
			return ParsedExpression.tab(t) + "<true/>\n";
		else
			return ParsedExpression.tab(t) + "<false/>\n";
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXqlString()
	{
		// Always emits the lower-case spelling, whatever case the source used.
		if (booleanValue)
			return "true()";
		else
			return "false()";
	}

}
