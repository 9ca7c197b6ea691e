/*
 * Parses and evaluates the XQL child-path operator: a left expression, a slash, then a relative
 * right expression. createXql parses one method expression, and on each slash it recurses, so
 * a/b/c nests as a/(b/c). The whole chain takes its result type and relativity from the rightmost
 * operand. At evaluation the left operand's result set is walked member by member, refNode is
 * pointed at each member, and the right operand runs from there. Working result sets come from the
 * QueryContext through getResultSet and go back through putResultSet.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * A relative child path is a reference consisting of other references.
 * Unlike path token expressions, relative child paths return result sets,
 * rather than "scalar" instances of the Value class hierarchy.
 */
class ParsedRelativeChildPath extends ParsedExpression {

	ParsedExpression leftOperand;
	ParsedExpression rightOperand;

	static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery,
			int dotResultType, Values namespaceHash) throws WattExpressionException {
		
		ParsedExpression parse;
		ExpressionToken token;

		// The left side is parsed first; any trailing slash is then handled here, and the rest of
		// the path is parsed by recursion.
		parse = ParsedMethod.createXql (tokens, parsedQuery, dotResultType, namespaceHash);
		token = tokens.getCurrent();
		if (token != null) {
			// 307 is the child path operator token
			if (token.getType() == XqlTokenBuffer.TOKEN_SLASH) {
				// Only result types 5 and 6 may be followed by a child path
				if (parse.getResultType() == 5 || parse.getResultType() == 6) {
					tokens.advance();
					// The left result type is passed as the right side's dotResultType.
					parse = new ParsedRelativeChildPath (parse, createXql (tokens, parsedQuery, parse.getResultType(), namespaceHash));
					// isRelative reads the right operand, so an absolute path after the slash is
					// rejected.
					if (!parse.isRelative())
						throw new WattExpressionException (XqlExceptionBundle.class, 
													  XqlExceptionBundle.RCPATH_ONLY_RELATIVE, "");
				} else
					throw new WattExpressionException (XqlExceptionBundle.class, 
												  XqlExceptionBundle.RCPATH_NODE_ATTRI, "");
			}
		}
		
		return parse;
	}
	
	ParsedRelativeChildPath (ParsedExpression leftOperand, ParsedExpression rightOperand) {
		this.leftOperand = leftOperand;
		this.rightOperand = rightOperand;
	}
	
	int getResultType() {
		return rightOperand.getResultType();
	}

	boolean isRelative() {
		return rightOperand.isRelative();
	}

	void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		// Copies the values of the set built by getResults into the caller's set, then hands that
		// set back to cx.
		ResultSet subset = getResults (cx, refNode);
		results.addValues (subset);
		cx.putResultSet (subset);
	}
	
	boolean getBoolean (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		// Existential test: for example, with three left members where only the second satisfies
		// the right operand, the loop stops at iCtr 1 and returns true. Every exit hands leftSet
		// back to cx.
		ResultSet leftSet = leftOperand.getResults (cx, refNode);
		
		int leftResultSize = leftSet.getSize();
		if (leftResultSize == 0) {
			cx.putResultSet (leftSet);
			return false;
		}
			
		for (int iCtr = 0; iCtr < leftResultSize; ++iCtr) {
			refNode.assign (leftSet, iCtr);
			if (rightOperand.getBoolean (cx, refNode)) {
				cx.putResultSet (leftSet);
				return true;
			}
		}
		
		cx.putResultSet (leftSet);
		return false;
	}

	ResultSet getResults (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		ResultSet leftSet = leftOperand.getResults (cx, refNode);
		
		int leftResultSize = leftSet.getSize();
		if (leftResultSize == 0)
			return emptySet;
		
		ResultSet results = cx.getResultSet();
		
		for (int iCtr = 0; iCtr < leftResultSize; ++iCtr) {
			refNode.assign (leftSet, iCtr);
			// Left members with no node are skipped, so the right operand is never run from them.
			if (refNode.getNode() != null)
				rightOperand.addToResults (cx, refNode, results);
		}
		
		cx.putResultSet (leftSet);
		
		return results;
	}

	String toXmlString (int t) {
		StringBuffer sb = new StringBuffer();
		
		sb.append (tab (t) + "<CHILD>" + '\n');
		sb.append (leftOperand.toXmlString(t+1));
		sb.append (rightOperand.toXmlString(t+1));
		sb.append (tab (t) + "</CHILD>" + '\n');
		
		return sb.toString();
	}

	String toXqlString () {
		return leftOperand.toXqlString() + "/" + rightOperand.toXqlString();
	}
}
