/*
 * Parses and evaluates the XQL not operator. createXql consumes a run of NOT tokens, parses the
 * union expression that follows, and wraps it in a ParsedNegation only if at least one NOT was
 * seen. Evaluation turns the operand into a boolean through getBoolean and inverts it when negate
 * is set, and addToResults stores that boolean under the reference node's position.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

class ParsedNegation extends ParsedExpression
{

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery, int pathContext, Values namespaceHash)
        throws WattExpressionException
    {
        ExpressionToken token = tokens.getCurrent();
        boolean negate = false;
        boolean castToBoolean = false;
        // Each NOT flips negate and advances the buffer, so an odd count inverts the result; an
        // even count, as in "not not x", leaves negate false but still forces a boolean result.
        for(; token != null && token.getType() == XqlTokenBuffer.TOKEN_NOT; token = tokens.next())
        {
            castToBoolean = true;
            negate = !negate;
        }

        // The union is parsed from the first token that is not a NOT; with no NOT tokens it is
        // returned unwrapped.
        ParsedExpression parse = ParsedUnion.createXql(tokens, parsedQuery, pathContext, namespaceHash);
        if(castToBoolean)
            parse = new ParsedNegation(negate, parse);
        return parse;
    }

    ParsedNegation(boolean negate, ParsedExpression operand)
    {
        this.negate = negate;
        this.operand = operand;
    }

    int getResultType()
    {
        return 0;
    }

    boolean isRelative()
    {
        return operand.isRelative();
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
        throws WattEvaluationException, WMDocumentException
    {
        // The operand's node set is not added; only one boolean is added, at the reference node's
        // position.
        results.addValue(new Boolean(getBoolean(cx, refNode)), refNode.getPosition());
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode)
        throws WattEvaluationException, WMDocumentException
    {
        if(negate)
            return !operand.getBoolean(cx, refNode);
        else
            return operand.getBoolean(cx, refNode);
    }

    String toXmlString(int indentLevel)
    {
        StringBuffer sb = new StringBuffer();
        sb.append((new StringBuffer()).append(tab(indentLevel)).append("<NOT negate='").append(negate).append("'>\n").toString());
        sb.append(operand.toXmlString(indentLevel + 1));
        sb.append((new StringBuffer()).append(tab(indentLevel)).append("</NOT>\n").toString());
        return sb.toString();
    }

    String toXqlString()
    {
        // This form writes one $NOT$ marker whatever negate holds, while toXmlString records the
        // flag.
        return (new StringBuffer()).append("$NOT$ (").append(operand.toXqlString()).append(")").toString();
    }

    ParsedExpression operand;
    boolean negate;
}
