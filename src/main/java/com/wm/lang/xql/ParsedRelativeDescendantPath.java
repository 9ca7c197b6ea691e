package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * A relative descendant path applies its right operand to every descendant
 * of the nodes selected by its left operand, and returns the results as
 * result sets.
 */
class ParsedRelativeDescendantPath extends ParsedRecursiveDescender {

	ParsedExpression leftOperand;
	
	static ParsedExpression createXql (TokenBuffer tokens, ParsedQuery parsedQuery,
			int dotResultType, Values namespaceHash) throws WattExpressionException {
		
		ParsedExpression parse;
		ExpressionToken token;

		parse = ParsedRelativeChildPath.createXql (tokens, parsedQuery, dotResultType, namespaceHash);
		token = tokens.getCurrent();
		if (token != null) {
			// 308 is the descendant path operator token
			if (token.getType() == XqlTokenBuffer.TOKEN_SLASH_SLASH) {
				// Only result type 5 may be followed by a descendant path
				if (parse.getResultType() == 5) {
					tokens.advance();
					parse = new ParsedRelativeDescendantPath (parse, createXql (tokens, parsedQuery, parse.getResultType(), namespaceHash));
					if (!parse.isRelative())
						throw new WattExpressionException (XqlExceptionBundle.class, 
													  XqlExceptionBundle.RCPATH_ONLY_RELATIVE, "");
					// Descendant evaluation depends on node positions, so the whole query is
					// flagged to request them from the model.
					parsedQuery.needNodePositions();
				} else
					throw new WattExpressionException (XqlExceptionBundle.class, 
												  XqlExceptionBundle.RDPATH_NODE, "");
			}
		}
		
		return parse;
	}
	
	ParsedRelativeDescendantPath (ParsedExpression leftOperand, ParsedExpression rightOperand) {
		// The right operand becomes descentOperand, applied at every level beneath each left node.
		super (rightOperand);
		this.leftOperand = leftOperand;
	}
	
	int getResultType() {
		return descentOperand.getResultType();
	}

	boolean isRelative() {
		return descentOperand.isRelative();
	}

	void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		ResultSet subset = getResults (cx, refNode);
		results.addValues (subset);
		cx.putResultSet (subset);
	}
	
	/**
	 * True if any descendant of any left node satisfies the right operand; leftSet is always
	 * returned to the pool.
	 */
	boolean getBoolean (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		ResultSet leftSet = leftOperand.getResults (cx, refNode);
		
		int leftResultSize = leftSet.getSize();
		if (leftResultSize == 0) {
			cx.putResultSet (leftSet);
			return false;
		}

		// Go to the result set for each left operand member and get the results
		ReferenceNode saveRefNode = cx.getReferenceNode();
		for (int iCtr = 0; iCtr < leftResultSize; ++iCtr) {
			refNode.assign (leftSet, iCtr);
			refNode.getMembers (saveRefNode);
			boolean found = refNode.getNode() != null && descentOperand.getBoolean (cx, refNode);
			refNode.setMembers (saveRefNode);
			if (found || descendForBoolean (cx, refNode)) {
				cx.putResultSet (leftSet);
				cx.putReferenceNode (saveRefNode);
				return true;
			}
		}
		
		cx.putResultSet (leftSet);
		cx.putReferenceNode (saveRefNode);
		return false;
	}

	ResultSet getResults (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		ResultSet leftSet = leftOperand.getResults (cx, refNode);
		
		int leftResultSize = leftSet.getSize();
		// As with child paths, an empty left side returns the shared empty set and leftSet is not
		// pooled back.
		if (leftResultSize == 0)
			return emptySet;
		
		// Allocate a list to store result sets for the descendant node graph(s)
		List resultSubsets = new List();
		
		// Add the result set for the current location in the node graph
		ResultSet subset = cx.getResultSet();
		// Index 0 collects matches among the direct children of each left node; deeper levels
		// start at 1 in descendForSubsets.
		resultSubsets.addElement (subset);
		
		ReferenceNode saveRefNode = cx.getReferenceNode();
		// Get results for each left operand member
		for (int iCtr = 0; iCtr < leftResultSize; ++iCtr) {
			refNode.assign (leftSet, iCtr);
			if (refNode.getNode() != null) {
				refNode.getMembers (saveRefNode);
				descentOperand.addToResults (cx, refNode, subset);
				refNode.setMembers (saveRefNode);
				descendForSubsets (cx, refNode, resultSubsets, 1);
				refNode.setMembers (saveRefNode);
			}
		}
		
		cx.putResultSet (leftSet);
		cx.putReferenceNode (saveRefNode);

		// The merge must run before freeing: mergeSubsets removes the merged set from the list, so
		// freeSubsets releases only the rest and the result stays owned by the caller.
		ResultSet results = mergeSubsets (resultSubsets);
		freeSubsets (cx, resultSubsets);
		
		return results;
	}

	String toXmlString (int t) {
		StringBuffer sb = new StringBuffer();
		
		sb.append (tab (t) + "<DESCENDANT>" + '\n');
		sb.append (leftOperand.toXmlString(t+1));
		sb.append (descentOperand.toXmlString(t+1));
		sb.append (tab (t) + "</DESCENDANT>" + '\n');
		
		return sb.toString();
	}

	String toXqlString () {
		return leftOperand.toXqlString() + "//" + descentOperand.toXqlString();
	}
}
