/*
 * Parses and evaluates a term followed by bracketed subqueries, such as a[@b][c]. createXql reads
 * one term with getTerm and then collects each bracketed subquery as a disjunction. It wraps the
 * term in a filter node only if at least one subquery was found and the term's result type is 5 or
 * 6. At evaluation the left operand's results are computed once. Each item is kept only when every
 * subquery tests true with the reference node set to that item. Result sets are handed back to cx
 * through putResultSet.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

class ParsedFilter extends ParsedExpression
{
    /**
     * The term being filtered; the filter reports the result type and relativity of this term.
     */
    ParsedExpression leftOperand;
    /**
     * Subqueries in source order; each item must pass all of them.
     */
    ParsedExpression[] subqueries;

    static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery, int context, Values namespaceHash) throws WattExpressionException
    {
        // term, { [ subquery ] } ...

        ParsedExpression parse = ParsedFilter.getTerm(tokens, parsedQuery, context, namespaceHash);

        ExpressionToken token = tokens.getCurrent();

        List subqueryList = new List();

        // A term at the very end of input has no brackets to read.
        boolean endOfFilter = token==null;

        while (!endOfFilter) {
            if (token.getType() != XqlTokenBuffer.TOKEN_L_BRACKET) {
                endOfFilter = true;  // stop loop if no more subqueries in this filter
                continue;
            }

            // Moves past '[' and looks at the token inside it.
            token = tokens.next();   // skip over '['

            if (token == null) {
                endOfFilter = true;  // stop loop if no more subqueries in this filter
                continue;
            }

            // An integer or an immediate ']' does not start a subquery, as in a[2] or a[];
            // stepping back leaves '[' as the current token and ends the filter.
            if (token.getType() == XqlTokenBuffer.TOKEN_INTEGER || token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET)
            {
                tokens.retreat();    // not a subquery, leave the bracket in place
                endOfFilter = true;  // stop loop if no more subqueries in this filter
                continue;
            }


            // collect the sub-query
            ParsedExpression tmpParse = ParsedDisjunction.createXql(tokens,parsedQuery, parse.getResultType(), namespaceHash);

            // check if not a relative query
            if (!tmpParse.isRelative()) {
                // Subqueries are evaluated with the reference node set to each item of the term,
                // so an absolute query is rejected here.
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.ALLOW_ONLY_RELATIVE_QUERY, "");
            }

            subqueryList.addElement(tmpParse);
            token = tokens.getCurrent();

            // A missing ']', or end of input before it, is an error; after ']' the loop checks for
            // another '['.
            if (token != null && token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET) {
                token = tokens.next();   // skip over ']'
                if (token == null) {
                    endOfFilter = true;  // stop loop if no more subqueries in this filter
                }
            } else {
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.BRACET_NOT_MATCH, "");
            }
        }

        // With no subqueries the term is returned as itself, so a plain term or a[2] produces no
        // filter node.
        if (subqueryList.size() != 0 ) {
            // a filter was successfully parsed,
            // it may only apply to a node or attribute selection
            if (parse.getResultType() == 5 || parse.getResultType() == 6) {
                parse = new ParsedFilter(parse,subqueryList);
            } else {
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.SELECT_NODE_OR_ATTRIBUTE, "");
            }
        }

        return parse;
    }

    static ParsedExpression getTerm(TokenBuffer tokens, ParsedQuery parsedQuery, int context, Values namespaceHash) throws WattExpressionException
    {
        // Either:  a function or
        //          a query in parentheses e.g. (@b="2" | @c="b") or
        //          a dot
        //          an attribute
        //

        ParsedExpression parse;
        ExpressionToken token = tokens.getCurrent();

        // Running out of tokens where a term is required is an error.
        if (token == null) {
            throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.TERM_MISSING_OR_INVALID, "");
        }

        switch (token.getType()) {
        case XqlTokenBuffer.TOKEN_AT:
            // The '@' is consumed before the attribute node reads its name from the following
            // tokens.
            tokens.advance();
            parse = new ParsedFunction_attribute(tokens,context, namespaceHash);
            break;
        case XqlTokenBuffer.TOKEN_DOT:
            parse = new ParsedDot(context);
            tokens.advance();
            break;
        case XqlTokenBuffer.TOKEN_NAME:
            // check for func, inv or element.
            token = tokens.next();
            tokens.retreat();
            if (token != null && token.getType() == XqlTokenBuffer.TOKEN_L_PAREN) {
                parse = ParsedInvocation.createXql(tokens, parsedQuery, context, namespaceHash);
            } else {
                parse = new ParsedFunction_element(tokens,context, namespaceHash);
            }
            break;
        case XqlTokenBuffer.TOKEN_WILDCARD:
            // The wildcard token stays current and is read by the element parser.
            parse = new ParsedFunction_element(tokens,context,namespaceHash);
            break;            
        case XqlTokenBuffer.TOKEN_L_PAREN:
            // Inside parentheses parsing restarts at the disjunction level, so "(a $OR$ b)" nests.
            // The closing ')' must follow; otherwise the error names the token found or reports
            // end of input.
            tokens.advance();
            parse = ParsedDisjunction.createXql(tokens,parsedQuery, context, namespaceHash);
            token = tokens.getCurrent();
            if (token!=null) {
                if (token.getType() == XqlTokenBuffer.TOKEN_R_PAREN) {
                    tokens.advance();
                } else {
                    throw new WattExpressionException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.PARATHE_NOT_MATCH_TOKEN, "", token.toString());
                }
            } else {
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.PARATHE_NOT_MATCH_TOKEN_END, "");
            }
            break;
        default:
            // Any other token type cannot start a term.
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.TERM_MISSPLACE_OR_INVALID, "", token.toString());
        }

        return parse;
    }

    ParsedFilter(ParsedExpression leftOperand, List subqueryList)
    {
        this.leftOperand = leftOperand;
        subqueries = new ParsedExpression[subqueryList.size()];
        int length = subqueries.length;
        for (int i = 0; i < length; i++) {
            subqueries[i] = (ParsedExpression)subqueryList.elementAt(i);
        }
    }

    int getResultType()
    {
        // Filtering only removes items, so the filter reports the left operand's type and
        // relativity.
        return leftOperand.getResultType();
    }

    boolean isRelative()
    {
        return leftOperand.isRelative();
    }

    void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException
    {
        ResultSet leftSet = leftOperand.getResults(cx,refNode);

        int leftSetSize = leftSet.getSize();
        int i=0;
        int l = subqueries.length;
        int j;
        boolean result;
        while (i<leftSetSize)
        {
            j = 0;
            do {
                // refNode is reassigned to item i before every subquery, so each subquery starts
                // from that item whatever the previous one left in refNode.
                refNode.assign(leftSet,i);
                result = subqueries[j].getBoolean(cx,refNode);
            } while (result && (++j < l));

            if (result) {
                // Items that pass are added in their original leftSet order.
                results.addValue(leftSet,i);
            }
            i++;
        }

        // leftSet goes back to cx only after every item has been checked.
        cx.putResultSet(leftSet);
    }

    boolean getBoolean(QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException
    {
        // Applies the same item test as addToResults to the set from getResults, but returns true
        // at the first item that passes every subquery; an empty set gives false.
        ResultSet leftSet = getResults(cx,refNode);

        int leftSetSize = leftSet.getSize();
        int i=0;
        int l = subqueries.length;
        int j;
        boolean result;
        while (i<leftSetSize)
        {
            j = 0;
            do {
                refNode.assign(leftSet,i);
                result = subqueries[j].getBoolean(cx,refNode);
            } while (result && (++j < l));

            if (result) {
                // The set is handed back to cx before the early return as well as at the end.
                cx.putResultSet(leftSet);
                return true;
            }
            i++;
        }

        cx.putResultSet(leftSet);
        return false;
    }

    String toXmlString(int t)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(tab(t)+"<FILTER>\n");
        sb.append(leftOperand.toXmlString(t+1));
        for (int i = 0, l = subqueries.length; i < l; i++) {
            sb.append(tab(t+1)+"<SUBQUERY>\n");
            sb.append(subqueries[i].toXmlString(t+2));
            sb.append(tab(t+1)+"</SUBQUERY>\n");
        }
        sb.append(tab(t)+"</FILTER>\n");
        return sb.toString();
    }

    String toXqlString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(leftOperand.toXqlString());
        for (int i = 0, l = subqueries.length; i < l; i++) {
            // Each subquery is rendered inside brackets after the left term, as in a[@b][c].
            sb.append("["+subqueries[i].toXqlString()+"]");
        }
        return sb.toString();
    }
}
