/*
 * Parses and evaluates a union of two or more comparison expressions joined by the union operator,
 * merging their result sets. createXql collects the operands, requires each one to have the first
 * one's result type, and flags the query as needing node positions. At evaluation, every operand
 * starts from the same reference node state, restored from a saved copy. Results merge left to
 * right, with duplicate handling chosen in the constructor from the result type.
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

class ParsedUnion
  extends ParsedExpression
{
    /**
     * Set for result types 5 and 6; merging then uses mergeRemoveDups instead of mergeKeepDups.
     */
    boolean removeDuplicates;
    /**
     * Set only for result type 6, and passed to mergeRemoveDups as its third argument.
     */
    boolean usePositionDups;
    /**
     * Two or more operands in source order, all with one result type.
     */
    ParsedExpression [] operands;

    static ParsedExpression createXql (TokenBuffer tokens,
				       ParsedQuery parsedQuery,
				       int dotResultType,
				       Values namespaceHash)
      throws WattExpressionException
    {
	ParsedExpression parse
	  = ParsedComparison.createXql (tokens, parsedQuery, dotResultType,
					namespaceHash);
	ExpressionToken token = tokens.getCurrent();
	// A comparison with no following union operator is returned unwrapped.
	if (checkForUnionToken (token)) {
	    List parseList = new List();
	    parseList.addElement (parse);
	    int resultType = parse.getResultType();
	    do {
	        tokens.advance();
	        parse = ParsedComparison.createXql (tokens, parsedQuery,
						    dotResultType,
						    namespaceHash);
	        parseList.addElement (parse);
		token = tokens.getCurrent();
	    } while (checkForUnionToken (token));
	    // Checks every operand, the first included, against the first operand's type, so any
	    // mismatch throws UNION_SAME_TYPE.
	    for (int i = 0, iLen = parseList.size(); i < iLen; ++i) {
	        parse = (ParsedExpression) parseList.elementAt (i);
	        if (parse.getResultType() != resultType) {
		    throw new WattExpressionException (
				   XqlExceptionBundle.class,
				   XqlExceptionBundle.UNION_SAME_TYPE, "");
	        }
	    }
	    parse = new ParsedUnion (parseList, resultType);
	    parsedQuery.needNodePositions();
	}
	return parse;
    }

    /**
     * The union operator is accepted either as its own token type or as a name token whose text
     * maps to it.
     */
    private static boolean checkForUnionToken (ExpressionToken t)
      throws WattExpressionException
    {
	return (   t != null
		&& (   t.getType() == XqlTokenBuffer.TOKEN_UNION
		    || (   t.getType() == XqlTokenBuffer.TOKEN_NAME
			&& XqlTokenBuffer.stringToOperatorToken (t.getString()) == XqlTokenBuffer.TOKEN_UNION)));
    }

    ParsedUnion (List parseList, int resultType)
    {
	operands = new ParsedExpression [parseList.size()];
	for (int i = 0, iLength = operands.length; i < iLength; ++i) {
	    operands[i] = (ParsedExpression) parseList.elementAt (i);
	}
	if (   resultType == 5
	    || resultType == 6) {
	    removeDuplicates = true;
	}
	if (resultType == 6) {
	    usePositionDups = true;
	}
    }

    int getResultType()
    {
	return operands[0].getResultType();
    }

    boolean isRelative()
    {
	// Relative only when every operand is relative; a single non-relative operand makes the union
	// non-relative.
	for (int opIndex = operands.length; opIndex-- != 0; ) {
	    if (!operands[opIndex].isRelative()) {
	        return false;
	    }
	}
	return true;
    }

    void addToResults (QueryContext cx, ReferenceNode refNode,
		       ResultSet results)
      throws WattEvaluationException, WMDocumentException
    {
	results.addValues (getResults (cx, refNode));
    }

    /**
     * Tries the operands from last to first and returns true on the first true one. refNode's
     * members are saved first and restored after each false operand, so every operand starts from
     * the same state. The saved node goes back to the context on both return paths.
     */
    boolean getBoolean (QueryContext cx, ReferenceNode refNode)
      throws WattEvaluationException, WMDocumentException
    {
	ReferenceNode saveRefNode = cx.getReferenceNode();
	refNode.getMembers (saveRefNode);
	for (int i = operands.length; i-- != 0; ) {
	    if (operands[i].getBoolean (cx, refNode)) {
	        cx.putReferenceNode (saveRefNode);
	        return true;
	    }
	    refNode.setMembers (saveRefNode);
	}
	cx.putReferenceNode (saveRefNode);
	return false;
    }

    /**
     * Evaluates operand 0 first. Before each later operand, refNode is restored from the saved
     * copy, and that operand's results are merged into the running set, so operands A, B, C give
     * merge(merge(A, B), C). Each later operand's set is returned to the context after its merge,
     * and the first operand's set is returned at the end.
     */
    ResultSet getResults (QueryContext cx, ReferenceNode refNode)
      throws WattEvaluationException, WMDocumentException
    {
	ReferenceNode saveRefNode = cx.getReferenceNode();
	refNode.getMembers (saveRefNode);
	ResultSet firstOperandResults = operands[0].getResults (cx, refNode);
	ResultSet mergeResults = firstOperandResults;
	for (int i = 1, iLen = operands.length; i < iLen; ++i) {
	    refNode.setMembers (saveRefNode);
	    ResultSet operandResults = operands[i].getResults (cx, refNode);
	    if (removeDuplicates) {
	        mergeResults = ResultSet.mergeRemoveDups (mergeResults,
							  operandResults,
							  usePositionDups);
	    } else {
	        mergeResults = ResultSet.mergeKeepDups (mergeResults,
							operandResults);
	    }
	    cx.putResultSet (operandResults);
	}
	cx.putResultSet (firstOperandResults);
	cx.putReferenceNode (saveRefNode);
	return mergeResults;
    }

    String toXmlString (int t)
    {
	StringBuffer sb = new StringBuffer();
	sb.append (tab (t)).append ("<UNION>\n");
	for (int i = 0; i < operands.length; ++i) {
	    sb.append (operands[i].toXmlString (t + 1));
	}
	sb.append (tab (t)).append ("</UNION>\n");
	return sb.toString();
    }

    /**
     * Always wraps the union in parentheses, with " | " between operands.
     */
    String toXqlString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append('(');
	sb.append(operands[0].toXqlString());
	for (int i = 1; i < operands.length; ++i) {
	    sb.append(" | ").append(operands[i].toXqlString());
	}
	sb.append(')');
	return sb.toString();
    }
}
