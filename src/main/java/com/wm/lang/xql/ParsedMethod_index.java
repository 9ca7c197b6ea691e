/*
 * Implements index(), which yields zero-based positions as integers and takes no parameters. With
 * a left operand each item of that operand's result set gets its own ordinal, added at the item's
 * position. Without one the reference node's index is added once.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_index extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_index(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_INDEX);
	}

	/**
	 * See super doc.
	 */
	int getResultType() {
		// integer result
		return 1;
	}

	/**
	 * See super doc.
	 */
	void addToResults(QueryContext qc, ReferenceNode dc, ResultSet results)
			throws WattEvaluationException, WMDocumentException {
		if (leftOperand != null) {
			ResultSet rs = leftOperand.getResults(qc, dc);
			int sz = rs.getSize();
			// The ordinal counts within this result set only, so a 3-item result gives 0, 1, 2
			// whatever the items' positions are.
			for (int i = 0; i < sz; ++i)
				results.addValue(new Integer(i), rs.getPosition(i));
		} else {
			results.addValue(new Integer(dc.getIndex()), dc.getPosition());
		}
	}

	/**
	 * See super doc.
	 */
	boolean getBoolean(QueryContext qc, ReferenceNode dc)
			throws WattEvaluationException, WMDocumentException {
		// A bare index() always has a value, so it is always true; with a left operand it is true
		// only when the result set is non-empty.
		if (leftOperand == null)
			return true;
		ResultSet rs = leftOperand.getResults(qc, dc);
		if (rs.getSize() != 0)
			return true;
		return false;
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<INDEX/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_INDEX + "()";
	}

}
