package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * The root expression of a parsed query.  It provides a container for global
 * query arrays and evaluation methods, and delegates evaluation to its operand.
 */
final class ParsedQuery extends ParsedExpression {

	/**
	 * The top-level parsed expression of the query.
	 */
	ParsedExpression operand;

	// Containers that help make parsing recursive
	List integerArraySizeList = new List();
	List relationSpecList = new List();
	List subscriptArgArraySizeList = new List();

	// The array sizes are stored here
	int[] integerArraySizes;
	RelationSpec[] relationSpecArray;
	int[] subscriptArgArraySizes;
	
	int resultType;
	boolean needNodePositions;
	
	/**
	 * Constructor of the root expression of a query.  The query expression must 
	 * be represented as a String and a value map containing the document's 
	 * namespace declarations.
	 */
	ParsedQuery (String queryType, String query, Values namespaceHash) throws WattExpressionException {
		// The query type is compared by reference, not with equals, so only a String identical to
		// the "XQL" literal (for example an interned one) selects this branch.
		if (queryType == "XQL") {
			XqlTokenBuffer tokens;
			
			tokens = new XqlTokenBuffer (query);
			operand = ParsedDisjunction.createXql (tokens, this, 5, namespaceHash);
			// A token left over after the top-level disjunction means the query was not fully
			// consumed, so it is rejected rather than silently truncated.
			if (tokens.getCurrent() != null)
				throw new WattExpressionException (XqlExceptionBundle.class, 
											  XqlExceptionBundle.PQ_CONTAIN_EX_TERMS, "");
			resultType = operand.getResultType();

			// Flatten the integer, relation spec, and subscript argument arrays
			int length;
			int i;
			// The constructor parses the whole query first; every add* call made during parsing
			// appends to the lists, so the flattened arrays come out in registration order and
			// each returned index stays valid as an array position.
			integerArraySizes = new int[integerArraySizeList.size()];
			for (i = 0, length = integerArraySizes.length; i < length; ++i)
				integerArraySizes[i] = ((Integer) integerArraySizeList.elementAt (i)).intValue();
			// The lists are dropped once flattened; calling an add* method after construction
			// would throw a NullPointerException.
			integerArraySizeList = null;
			
			relationSpecArray = new RelationSpec[relationSpecList.size()];
			for (i = 0, length =relationSpecArray.length; i < length; ++i)
				relationSpecArray[i] = (RelationSpec) relationSpecList.elementAt (i);
			relationSpecList = null;
			
			subscriptArgArraySizes = new int[subscriptArgArraySizeList.size()];
			for (i = 0, length = subscriptArgArraySizes.length; i < length; ++i)
				subscriptArgArraySizes[i] = ((Integer) subscriptArgArraySizeList.elementAt (i)).intValue();
			subscriptArgArraySizeList = null;
		} else
			throw new WattExpressionException (XqlExceptionBundle.class, 
											  XqlExceptionBundle.PQ_INVALID_TYPE, "", queryType);
	}
	
	/**
	 * Registers the size of an integer array and returns its index.
	 */
	int addIntegerArray (int arraySize) {
		integerArraySizeList.addElement (new Integer (arraySize));
		return integerArraySizeList.size() - 1;
	}
	
	/**
	 * Registers a RelationSpec and returns its index.
	 */
	int addRelationSpec (RelationSpec relationSpec) {
		relationSpecList.addElement (relationSpec);
		return relationSpecList.size() - 1;
	}

	/**
	 * Allows subscript expressions to store the number of maximum subscript indexes.
	 */
	int addSubscriptArgumentArray (int arraySize) {
		subscriptArgArraySizeList.addElement (new Integer (arraySize));
		return subscriptArgArraySizeList.size() - 1;
	}

	int[] getIntegerArraySizes() {
		return integerArraySizes;
	}
	
	RelationSpec[] getRelationSpecs() {
		return relationSpecArray;
	}
	
	int[] getSubscriptArgArraySizes() {
		return subscriptArgArraySizes;
	}
	
	int getResultType() {
		return resultType;
	}

	boolean isRelative() {
		return operand.isRelative();
	}
	
	void needNodePositions() {
		needNodePositions = true;
	}

	void addToResults (QueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException {
		// The flag is set during parsing (by descendant paths), so the model is asked for node
		// positions before every evaluation that may need them.
		if (needNodePositions)
			cx.getModel().needNodePositions();
		operand.addToResults (cx, refNode, results);
	}

	boolean getBoolean (QueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		if (needNodePositions)
			cx.getModel().needNodePositions();
		return operand.getBoolean (cx, refNode);
	}
	
	public String toXmlString() {
		return toXmlString (0);
	}
	
	String toXmlString (int t) {
		return operand.toXmlString (t);
	}

	String toXqlString () {
		return operand.toXqlString();
	}
}
