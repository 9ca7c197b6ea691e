/*
 * Parses and evaluates the logical OR level, the top of the boolean grammar, built from
 * conjunctions. createXql reads conjunctions separated by OR tokens and builds a disjunction node
 * only when at least one OR appears. getBoolean saves the reference node and restores it between
 * operands. It returns true at the first operand that holds. The same class also serves
 * parenthesized terms and filter subqueries, which start parsing at this level.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

class ParsedDisjunction extends ParsedExpression
{
    /**
     * Operands in source order; createXql always supplies two or more.
     */
    ParsedExpression[] operands;

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsed, int context, Values namespaces) throws WattExpressionException
    {
        // conjunction, { <or> <conjunction> } ...

        ParsedExpression parse = ParsedConjunction.createXql(tokens, parsed, context, namespaces);

        ExpressionToken token = tokens.getCurrent();

        // With no OR after the first conjunction, that conjunction is returned unwrapped, so "a"
        // stays a single node while "a $OR$ b" becomes a disjunction of two.
        if (checkForOrToken(token)) {
            // found, build a list of parsed conjunction
            List parseList = new List();
            parseList.addElement(parse);
            do {
                tokens.advance();    // skip over <or>
                parse = ParsedConjunction.createXql(tokens, parsed, context, namespaces);
                parseList.addElement(parse);
                token = tokens.getCurrent();
            } while (checkForOrToken(token));
            parse = new ParsedDisjunction(parseList);
        }

        return parse;
    }

    /**
     * Matches either the OR token or a name token whose text stringToOperatorToken maps to OR;
     * null, meaning end of input, is rejected first.
     */
    private static boolean checkForOrToken(ExpressionToken token) throws WattExpressionException
    {
        // either an <or> token or a name token spelling the or operator
        return (token != null && (
                (token.getType() == XqlTokenBuffer.TOKEN_OR) ||
                (token.getType() == XqlTokenBuffer.TOKEN_NAME && XqlTokenBuffer.stringToOperatorToken(token.getString()) == XqlTokenBuffer.TOKEN_OR)
               ));
    }

    ParsedDisjunction(List parseList)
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
        // Relative only when every operand is relative; a single absolute operand makes the whole
        // OR absolute.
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
        // The reference node's state is snapshotted into a node taken from cx; the snapshot is
        // restored after each failing operand and handed back to cx on both exits.
        ReferenceNode saveRefNode = cx.getReferenceNode();
        refNode.getMembers(saveRefNode);
        // Operands run last to first and stop at the first true: with [a, b, c] and c true, b and
        // a are never evaluated.
        while (j-- != 0) {
            if (operands[j].getBoolean(cx,refNode)) {
                cx.putReferenceNode(saveRefNode);
                return true;
            }
            refNode.setMembers(saveRefNode);
        }
        cx.putReferenceNode(saveRefNode);
        return false;
    }

    String toXmlString(int t)
    {
        StringBuffer sb = new StringBuffer();

        sb.append(tab(t)+"<OR>\n");
        for (int i = 0,l=operands.length;i<l;i++) {
            sb.append(operands[i].toXmlString(t+1));
        }
        sb.append(tab(t)+"</OR>\n");

        return sb.toString();
    }

    String toXqlString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append('(');
        // Assumes at least one operand; the output is parenthesized, as in "(a $OR$ b)".
        sb.append(operands[0].toXqlString());
        for (int i = 1,l=operands.length;i<l;i++) {
            sb.append(" $OR$ "+operands[i].toXqlString());
        }
        sb.append(')');

        return sb.toString();
    }
}
