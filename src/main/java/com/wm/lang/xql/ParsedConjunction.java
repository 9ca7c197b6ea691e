/*
 * Parses and evaluates the logical AND level of the query grammar, which sits between negation and
 * disjunction. createXql reads negations separated by AND tokens and builds a conjunction node
 * only when at least one AND appears. getBoolean tests the operands one by one. It saves the
 * reference node first, restores it after each operand, and stops at the first false result.
 * toXmlString and toXqlString turn the node back into tagged text or query text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

class ParsedConjunction extends ParsedExpression
{
    /**
     * Operands in source order; createXql always supplies two or more.
     */
    ParsedExpression[] operands;

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsed, int context, Values namespaces) throws WattExpressionException
    {
        // negation, { <and> <negation> } ...

        ParsedExpression parse = ParsedNegation.createXql(tokens, parsed, context, namespaces);

        ExpressionToken token = tokens.getCurrent();

        // With no AND after the first negation, that negation is returned unwrapped: "a" gives the
        // negation node itself, while "a $AND$ b" gives a conjunction with two operands.
        if (ParsedConjunction.checkForAndToken(token)) {
            // found, build a list of parsed negations
            List parseList = new List();
            parseList.addElement(parse);
            do {
                tokens.advance();    // skip over <and>
                parse = ParsedNegation.createXql(tokens, parsed, context, namespaces);
                parseList.addElement(parse);
                token = tokens.getCurrent();
            } while (ParsedConjunction.checkForAndToken(token));
            parse = new ParsedConjunction(parseList);

        }

        return parse;
    }

    /**
     * Accepts the dedicated AND token or a name token whose text stringToOperatorToken maps to
     * AND; a null token, meaning end of input, never counts.
     */
    static boolean checkForAndToken(ExpressionToken token) throws WattExpressionException
    {
        // either an <and> token or a name token spelling the and operator
        return (    token != null && (
                    (token.getType() == XqlTokenBuffer.TOKEN_AND) ||
                    (token.getType() == XqlTokenBuffer.TOKEN_NAME && XqlTokenBuffer.stringToOperatorToken(token.getString()) == XqlTokenBuffer.TOKEN_AND)
                    )
               );
    }

    ParsedConjunction(List parseList)
    {
        operands = new ParsedExpression[parseList.size()];
        int length = operands.length;
        for (int i = 0; i < length; i++) {
            operands[i] = (ParsedExpression)parseList.elementAt(i);
        }
    }

    int getResultType()
    {
        // Reports result type 0 whatever types its operands have.
        return 0;
    }

    boolean isRelative()
    {
        // True only when every operand is relative, checked from the last operand back; the first
        // absolute operand ends the scan.
        int j = operands.length;
        while (j-- != 0) {
            if (!operands[j].isRelative()) {
                return false;
            }
        }
        return true;
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException
    {
        results.addValue(new Boolean(getBoolean(cx,refNode)), refNode.getPosition());
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException
    {
        int j = operands.length;
        // The reference node's state is copied into a node taken from cx so it can be restored
        // after each operand changes it; that copy goes back to cx through putReferenceNode on
        // both exits.
        ReferenceNode saveRefNode = cx.getReferenceNode();
        refNode.getMembers(saveRefNode);
        // Operands run last to first and stop at the first false: with [a, b, c] and b false, c
        // and b run but a never does.
        while (j-- != 0) {
            if (!operands[j].getBoolean(cx,refNode)) {
                cx.putReferenceNode(saveRefNode);
                return false;
            }
            refNode.setMembers(saveRefNode);
        }
        cx.putReferenceNode(saveRefNode);
        return true;
    }

    String toXmlString(int t)
    {
        StringBuffer sb = new StringBuffer();

        sb.append(tab(t)+"<AND>\n");
        for (int i = 0,l=operands.length;i<l;i++) {
            sb.append(operands[i].toXmlString(t+1));
        }
        sb.append(tab(t)+"</AND>\n");

        return sb.toString();
    }

    String toXqlString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append('(');
        // Needs at least one operand; the parentheses keep nesting intact when the text is parsed
        // again, as in "(a $AND$ b)".
        sb.append(operands[0].toXqlString());
        for (int i = 1,l=operands.length;i<l;i++) {
            sb.append(" $AND$ "+operands[i].toXqlString());
        }
        sb.append(')');

        return sb.toString();
    }
}
