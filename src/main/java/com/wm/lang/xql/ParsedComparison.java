package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * This class implements an XQL comparison by comparing either
 * all or any of the left hand values with the right hand values.
 */
class ParsedComparison extends ParsedExpression
{

	ParsedQuery parsedQuery;

	// indicates whether or not all left hand values must match
	// the right hand values.  When false, only one match is required.
	boolean matchAll;

	// the left hand XQL expression of the comparison
	ParsedExpression leftOperand;
	// index into the ParsedQuery.relationSpecs array identifies
	// the relation specification for the comparison.
	int relationIndex;
	// the right hand XQL expression of the comparison
	ParsedExpression rightOperand;

	final static String MSG_MISSING_RVALUE =
		"Comparison requires an rvalue";
	final static String MSG_TOO_MANY_RVALUES =
		"Comparison righthand operand evaluates to more than one value";

	/**
	 * Returns the parse tree of a comparison.  Returns the input
	 * operand if no comparison operator is present.
	 */
	static ParsedExpression createXql(	TokenBuffer tokens, ParsedQuery parsedQuery,
			int dotResultType, Values namespaceHash )
		throws WattExpressionException
	{
		boolean multiplicityFound = false;
		boolean matchAll = false;

		// See if there is a leading multiplicity token
		// (101 for $any$, 100 for $all$) and advance if found.
		ExpressionToken token = tokens.getCurrent();
		if (token != null) {
			// Only one multiplicity prefix is read; $any$ just marks it as found, since matchAll
			// already defaults to false.
			if (token.getType() == XqlTokenBuffer.TOKEN_ANY) {
				multiplicityFound = true;
				tokens.advance();
			}
			else if (token.getType() == XqlTokenBuffer.TOKEN_ALL) {
				multiplicityFound = true;
				tokens.advance();
				matchAll = true;
			}
		}

		// Get the operand.  If this is not a comparison expression, it
		// is unary, and we return it unmodified.
		ParsedExpression parse;
		// The left operand is always a path, so a comparison cannot start with a literal.
		parse = ParsedAbsoluteDescendantPath.createXql( tokens, parsedQuery, dotResultType, namespaceHash );

		// check for a following comparison operator; operator tokens
		// range from 400 to 411, a name token (104) may spell one
		token = tokens.getCurrent();
		int comparisonType = -1;
		// A name token can spell an operator, for example "$eq$"; it counts only when its code
		// falls in 400..411, otherwise the name is not treated as a comparison.
		if (token != null && token.getType() == XqlTokenBuffer.TOKEN_NAME) {
			comparisonType = XqlTokenBuffer.stringToOperatorToken(
				token.getString());
			// Operator codes are rebased to 0..11, for example 403 becomes 3, which is the form
			// RelationSpec takes.
			if (comparisonType >= XqlTokenBuffer.TOKEN_1ST_COMP &&
				comparisonType <= XqlTokenBuffer.TOKEN_LAST_COMP )
				comparisonType -= XqlTokenBuffer.TOKEN_1ST_COMP;
			else
				comparisonType = -1;
		}
		else if (token != null && token.getType() >= XqlTokenBuffer.TOKEN_1ST_COMP &&
				token.getType() <= XqlTokenBuffer.TOKEN_LAST_COMP )
			comparisonType = token.getType() - XqlTokenBuffer.TOKEN_1ST_COMP;

		if (comparisonType != -1) {
			// We've found a comparison operator: build a RelationSpec
			token = tokens.next();
			if ( token == null )
				throw new WattExpressionException(
					XqlExceptionBundle.class, XqlExceptionBundle.MSG_MISSING_RVALUE, "" );

			// Now attempt to parse the right operand.  It can be a constant
			// value or a path.  If it looks like a constant, we don't
			// try to parse a path.
			ParsedExpression rightOperand;
			// Token types 201, 202 and 203 are literals and are parsed as constants; anything else
			// is parsed as a path.
			switch ( token.getType() ) {
			case XqlTokenBuffer.TOKEN_FLOAT:
				rightOperand = ParsedFloat.createXql(tokens, parsedQuery);
				break;
			case XqlTokenBuffer.TOKEN_INTEGER:
				rightOperand = ParsedInteger.createXql(tokens, parsedQuery);
				break;
			case XqlTokenBuffer.TOKEN_TEXT:
				rightOperand = ParsedText.createXql(tokens, parsedQuery);
				break;
			default:
				rightOperand = ParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
			}
				
			// Get the relation index.  This is used by the execution method
			// to get the relation, which in turn gets any parse results need
			// to perform the relation comparison.
			RelationSpec relationSpec = new RelationSpec(
				parse.getResultType(),
				comparisonType,
				rightOperand.getResultType() );
			// Only an index is stored, so the relation is looked up from the context at evaluation
			// time.
			int relationIndex = parsedQuery.addRelationSpec(relationSpec);

			parse = new ParsedComparison(
				parsedQuery, matchAll, parse, relationIndex, rightOperand);
		}
		else {
			// If a multiplicity was given but no comparison operator
			// follows, we error out
			if (multiplicityFound)
				throw new WattExpressionException(
					XqlExceptionBundle.class, XqlExceptionBundle.MISSING_COMPARE_OPERATOR, "" );
		}

		return parse;
	}

	/**
	 * Creates a new ParsedComparison object.
	 */
	ParsedComparison( ParsedQuery parsedQuery, boolean matchAll,
			ParsedExpression leftOperand, int relationIndex,
			ParsedExpression rightOperand )
	{
		this.parsedQuery = parsedQuery;
		this.matchAll = matchAll;
		this.leftOperand = leftOperand;
		this.relationIndex = relationIndex;
		this.rightOperand = rightOperand;
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	int getResultType()
	{
		return leftOperand.getResultType();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean isRelative()
	{
		return leftOperand.isRelative();
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	void addToResults(
		QueryContext cx, ReferenceNode refNode, ResultSet results )
		throws WattEvaluationException, WMDocumentException
	{
		int valIndex;

		ResultSet rightResults = rightOperand.getResults(cx, refNode);
		int numValues = rightResults.getSize();

		// The right-hand side must give at most one value; two or more is an evaluation error, not
		// a no-match.
		if (numValues > 1)
			throw new WattEvaluationException(
				XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "" );

		// An empty right-hand side matches nothing; its set goes back to the pool and results are
		// left untouched.
		if (numValues < 1) {
			cx.putResultSet( rightResults );
			return;
		}

		// Evaluate the left operand to get the values to compare.
		ResultSet leftResults = leftOperand.getResults(cx, refNode);
		numValues = leftResults.getSize();

		Relation relation = cx.getRelation(relationIndex);
		relation.setRValue(rightResults);

		// For each of the left hand value,
		// compare with the right-hand value.
		// If relation holds, add value to the results.
		if (!matchAll) {
			// In "any" mode each left value is filtered on its own and kept with its original
			// position.
			for (valIndex=0 ; valIndex < numValues ; valIndex++) {
				Object lvalue = leftResults.getValue(valIndex);
	
				relation.setLValue(lvalue);
				if (relation.holds())
					results.addValue(lvalue,
						leftResults.getPosition(valIndex) );
			}
		} else {
			boolean allMatch = true;
			valIndex = 0;
			// In "all" mode a single failure stops the scan, and then nothing is added; an empty
			// left side counts as all matching but adds nothing.
			while (allMatch && valIndex<numValues) {
				Object lvalue = leftResults.getValue(valIndex++);
	
				relation.setLValue(lvalue);
				if (!relation.holds())
					allMatch = false;
			}
	
			if (allMatch) {
				valIndex = 0;
				while (valIndex<numValues)
					results.addValue(leftResults,valIndex++);
			}
		}

		// Both temporary sets go back to the pool on every exit path, including each early return
		// in getBoolean.
		cx.putResultSet(leftResults);
		cx.putResultSet(rightResults);
	}

	/**
	 * Inherited from ParsedExpression.
	 */
	boolean getBoolean( QueryContext cx, ReferenceNode refNode )
		throws WattEvaluationException, WMDocumentException
	{
		int valIndex;

		ResultSet rightResults = rightOperand.getResults(cx, refNode);
		int numValues = rightResults.getSize();

		if (numValues > 1)
			throw new WattEvaluationException(
				XqlExceptionBundle.class, XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "" );

		if (numValues < 1) {
			cx.putResultSet( rightResults );
			return false;
		}

		ResultSet leftResults = leftOperand.getResults(cx, refNode);
		// valIndex starts at the size and is decremented before use, so the scan runs from last to
		// first; with no left values, "all" gives true and "any" gives false.
		valIndex = leftResults.getSize();

		Relation relation = cx.getRelation(relationIndex);
		relation.setRValue(rightResults);

		if (matchAll) {
			while (valIndex-- != 0) {
				relation.setLValue(leftResults.getValue(valIndex));
				if (!relation.holds()) {
					cx.putResultSet(leftResults);
					cx.putResultSet(rightResults);
					return false;
				}
			}
			cx.putResultSet(leftResults);
			cx.putResultSet(rightResults);
			return true;
		} else {
			while (valIndex-- != 0) {
				relation.setLValue(leftResults.getValue(valIndex));
				if (relation.holds()) {
					cx.putResultSet(leftResults);
					cx.putResultSet(rightResults);
					return true;
				}
			}
			cx.putResultSet(leftResults);
			cx.putResultSet(rightResults);
			return false;
		}
	}

	/**
	 * Generate the xml representation of a comparison expression
	 */
	String toXmlString( int t )
	{
		return toXmlOrXql(true,t);
	}

	String toXqlString()
	{
		return toXmlOrXql(false,0);
	}

	String toXmlOrXql(boolean toXml, int t)
	{
		String multiplicity, relationType, typecastType;

		multiplicity = matchAll ? "all" : "any";
		RelationSpec[] relationSpecs = parsedQuery.getRelationSpecs();
		RelationSpec relationSpec = relationSpecs[relationIndex];
		relationType = Relation.getTypeString(relationSpec.sourceRelation.getRelationType());
		typecastType = TypedValue.getTypeString(relationSpec.sourceRelation.getComparedType());

		if (toXml) {
			StringBuffer sb = new StringBuffer();
	
			sb.append( ParsedExpression.tab(t) + "<"+relationType+
				" typecast='"+typecastType+"'"+
				" multiplicity='"+multiplicity+"'>\n" );
	
			sb.append( ParsedExpression.tab(t+1) + "<lvalue>\n" );
			sb.append( leftOperand.toXmlString(t+2) );
			sb.append( ParsedExpression.tab(t+1) + "</lvalue>\n" );
			sb.append( ParsedExpression.tab(t+1) + "<rvalue>\n" );
			sb.append( rightOperand.toXmlString(t+2) );
			sb.append( ParsedExpression.tab(t+1) + "</rvalue>\n" );
	
			sb.append( ParsedExpression.tab(t) + "</"+relationType+">\n" );

			return sb.toString();
		}
		else {
			// EQ and NE have a short symbolic form; every other relation is written as " $name$ ".
			if (relationType.equalsIgnoreCase("EQ"))
				relationType = "=";
			else if (relationType.equalsIgnoreCase("NE"))
				relationType = "!=";
			else
				relationType = " $" + relationType + "$ ";
			String comparison = leftOperand.toXqlString() + relationType +
				rightOperand.toXqlString();
			// "any" is the default, so only $all$ is written back out.
			if (multiplicity.equals("all"))
				return "$all$ " + comparison;
			else
				return comparison;
		}
	}


}
