package com.wm.lang.flow;

/**
 *	This class is for data tokens holding floating point numbers.
 */
public class FloatToken
  extends ExpressionToken
{
	/**
	 * Holds the parsed value; getInteger and getString still throw as in the parent.
	 */
	float	data;

	public FloatToken(int type, float d)
	{
		super(type);
		data = d;
	}

	public float getFloat() throws WattExpressionException
	{
		return data;
	}
}
