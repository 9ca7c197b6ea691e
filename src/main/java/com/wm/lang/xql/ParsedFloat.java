/*
 * Holds a float literal as a constant node. The value is wrapped once in a Float and in a one-item
 * result set at construction, and every evaluation returns those same objects.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.FloatToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class ParsedFloat extends ParsedExpression
{
    /**
     * Holds the Float at position 0; getResults returns this set without rebuilding it.
     */
    ResultSet constantResult = new ResultSet(2);
    Float floatObject;

    float floatValue;

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsed) throws WattExpressionException
    {
        // Callers must reach this only when the current token is a FloatToken, otherwise the cast
        // fails; the token is then consumed.
        FloatToken token = (FloatToken) tokens.getCurrent();
        tokens.advance();
        return new ParsedFloat(token.getFloat());
    }

    ParsedFloat(float number) {
        floatObject = new Float(number);
        constantResult.addValue(floatObject,0);
        floatValue = number;
    }

    float getFloat()
    {
        return floatValue;
    }

    int getResultType()
    {
        return 2;
    }

    boolean isRelative() {
        return true;
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException
    {
        results.addValue(floatObject,0);
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode) throws WattEvaluationException
    {
        // A literal always tests true, whatever its value.
        return true;
    }

    ResultSet getResults(QueryContext cx, ReferenceNode refNode) throws WattEvaluationException
    {
        return constantResult;
    }
    String toXmlString(int t)
    {
        return tab(t) + "<float>" + floatObject + "</float>\n";
    }

    String toXqlString()
    {
        String floatString = floatObject.toString();
        // Float.toString puts a '.' in every finite value, as in 3.0 or 1.0E10, so the suffix only
        // reaches text such as NaN or Infinity.
        if (floatString.indexOf('.') < 0) {
            floatString = floatString + ".0";
        }
        return floatString;
    }
}
