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
 * Matches a path that is prefaced by "//"
 *
 */
class ParsedAbsoluteDescendantPath extends ParsedRecursiveDescender
{

	/**
	 * Creates a parse tree for an expression that begins with "//".
	 */
	static ParsedExpression createXql(	TokenBuffer tokens, ParsedQuery parsedQuery,
			int dotResultType, Values namespaceHash)
		throws WattExpressionException
	{
		ParsedExpression parse;

		ExpressionToken token = tokens.getCurrent();
		if (token == null)
			throw new WattExpressionException(
				XqlExceptionBundle.class, XqlExceptionBundle.MSG_PATH_MISSING, "" );

		// 308 is the "//" token
		if (token.getType() == XqlTokenBuffer.TOKEN_SLASH_SLASH) {
			// This is a "//" expression and thus must have an operand.
			// The operand is parsed with the root node (result type 5)
			// as its reference.
			//
			tokens.advance();
			// The operand is parsed with result type 5, so a dot inside it means the root, not the
			// caller's context node.
			parse = ParsedRelativeDescendantPath.createXql( tokens, parsedQuery, 5, namespaceHash );
			parse = new ParsedAbsoluteDescendantPath(parse);
			// Since we are doing a recursive descent, we need to set
			// positions on all so that we get reliable ordering.
			//
			parsedQuery.needNodePositions();

			
		}
		else {
			// Otherwise hand the path to the "/" parser.
			//
			parse = ParsedAbsoluteChildPath.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
		}

		return parse;
	}

	/**
	 * Creates a new ParsedAbsoluteDescendantPath object.
	 */
	ParsedAbsoluteDescendantPath(ParsedExpression operand)
	{
		super(operand);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	int getResultType()
	{
		return descentOperand.getResultType();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean isRelative()
	{
		return false;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	void addToResults( QueryContext cx, ReferenceNode refNode, ResultSet results )
		throws WattEvaluationException, WMDocumentException
	{
		// The temporary set from getResults is copied into results and then returned to the
		// context pool, so results must not keep a reference to it.
		ResultSet operandSet = getResults( cx, refNode );
		results.addValues(operandSet);
		cx.putResultSet(operandSet);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean getBoolean( QueryContext cx, ReferenceNode refNode )
		throws WattEvaluationException, WMDocumentException
	{
		// Since we don't care how matches are found in the recursive
		// descent, we can call the specialized descendForBoolean method.
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode();
		// Like the child path, the caller's refNode is ignored and the search always starts at the
		// root.
		boolean result = descendForBoolean( cx, rootRefNode );
		cx.putReferenceNode(rootRefNode);
		return result;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	ResultSet getResults( QueryContext cx, ReferenceNode refNode )
		throws WattEvaluationException, WMDocumentException
	{
		// The descendant axis includes the node on which the axis
		// operator is called in the descent results.  In order to
		// include that we take a little detour.
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode();
		List resultSubsetList = new List();
        // The first subset holds the operand's matches at the root itself, so the root is part of
        // the descendant axis; it must be added to the list before descending.
        ResultSet subset = cx.getResultSet();
		resultSubsetList.addElement(subset);
		descentOperand.addToResults( cx, rootRefNode, subset );
		cx.putReferenceNode(rootRefNode);

		rootRefNode = cx.getRootReferenceNode();
		// A fresh root reference is taken because the previous one was already returned to the
		// context at the line above.
		descendForSubsets( cx, rootRefNode, resultSubsetList, 1 );
		ResultSet results = mergeSubsets(resultSubsetList);

		// Free up the subsets
		freeSubsets( cx, resultSubsetList );
		cx.putReferenceNode(rootRefNode);

		return results;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXmlString( int t )
	{
		StringBuffer sb = new StringBuffer();

		sb.append( ParsedExpression.tab(t) + "<DESCENDANT-OF-ROOT>\n" );

		sb.append( descentOperand.toXmlString(t+1) );

		sb.append( ParsedExpression.tab(t) + "</DESCENDANT-OF-ROOT>\n" );

		return sb.toString();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	String toXqlString()
	{
		return "//" + descentOperand.toXqlString();
	}

}
