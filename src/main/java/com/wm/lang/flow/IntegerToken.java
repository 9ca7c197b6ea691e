/*
 * Expression token that holds an int value and returns it unchanged from getInteger.
 */
package com.wm.lang.flow;

public class IntegerToken extends ExpressionToken
{
    int data;

    public IntegerToken(int type, int data)
    {
        super(type);
        this.data = data;
    }

    public int getInteger()
        throws WattExpressionException
    {
        return data;
    }
}
