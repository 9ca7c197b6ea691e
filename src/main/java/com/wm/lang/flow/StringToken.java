/*
 * An expression token holding a fixed string that getString returns unchanged.
 */
package com.wm.lang.flow;

public class StringToken extends ExpressionToken
{
	String data;

	public StringToken(int type, String data)
	{
		super(type);
		this.data = data;
	}


	public String getString() throws WattExpressionException
	{
		return data;
	}
}
