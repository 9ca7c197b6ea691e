package com.wm.lang.flow;

import com.wm.lang.flow.resources.FlowWattExceptionBundle;

/**
 *	This class is the common parent for a lexer's token.  The default methods
 *	throw exceptions.
 */
public class ExpressionToken
{
	/**
	 * Subclasses override only the getters that fit their kind; the others throw NOT_INTEGER,
	 * NOT_FLOAT or NOT_STRING.
	 */
	int		type;

	/**
	 *	@param t The type ID of this token.
	 */
	public ExpressionToken(int t)
	{
		type = t;
	}

	/**
	 *	@return the type of this token.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 *	@return The integer value of the token, if possible.
	 */
	public int getInteger() throws WattExpressionException
	{
		throw new WattExpressionException(FlowWattExceptionBundle.class, FlowWattExceptionBundle.NOT_INTEGER, "");
	}

	/**
	 *	@return The float value of the token, if possible.
	 */
	public float getFloat() throws WattExpressionException
	{
		throw new WattExpressionException(FlowWattExceptionBundle.class, FlowWattExceptionBundle.NOT_FLOAT, "");
	}

	/**
	 *	@return The string data of the token, if possible.
	 */
	public String getString() throws WattExpressionException
	{
		throw new WattExpressionException(FlowWattExceptionBundle.class, FlowWattExceptionBundle.NOT_STRING, "");
	}

	/**
	 *	@return A string representation for debugging the expression.
	 */
	public String toString()
	{
		StringBuffer	sb = new StringBuffer();
		sb.append("<ExpressionToken: type=");
		sb.append(type);
		sb.append(">");

		return sb.toString();
	}
}
