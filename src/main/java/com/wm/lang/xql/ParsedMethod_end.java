/*
 * Implements end(), which marks the last item of a set true and every earlier item false. With a
 * left operand it works over that operand's result set. Without one it compares the reference
 * node's index with its set size. It rejects parameters and reuses the two shared Boolean
 * constants for every result.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_end extends ParsedMethod {

	/**
	 * internal Boolean constants to be reused instead of allocating a new one
	 * each time.
	 */
	final static Boolean trueBoolean = new Boolean(true);

	final static Boolean falseBoolean = new Boolean(false);

	/**
	 * See super doc.
	 */
	ParsedMethod_end(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_END);
	}

	/**
	 * See super doc.
	 */
	int getResultType() {
		// boolean result
		return 0;
	}

	/**
	 * See super doc.
	 */
	void addToResults(QueryContext qc, ReferenceNode dc, ResultSet results)
			throws WattEvaluationException, WMDocumentException {
		if (leftOperand != null) {
			ResultSet rs = leftOperand.getResults(qc, dc);
			int sz = rs.getSize();
			int i = 0;
			// For a set of 3, positions 0 and 1 get false, then i is 2 and the last item gets
			// true; an empty set adds nothing because of the size check.
			while (i < sz - 1)
				results.addValue(falseBoolean, rs.getPosition(i++));
			if (sz != 0)
				results.addValue(trueBoolean, rs.getPosition(i));
		} else {
			// The index is zero-based, so in a set of 4 only index 3 is the end.
			if (dc.getIndex() == dc.getSetSize() - 1)
				results.addValue(trueBoolean, dc.getPosition());
			else
				results.addValue(falseBoolean, dc.getPosition());
		}
	}

	/**
	 * See super doc.
	 */
	boolean getBoolean(QueryContext qc, ReferenceNode dc)
			throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null) {
			if (dc.getIndex() == dc.getSetSize() - 1)
				return true;
		} else {
			// With a left operand, any non-empty result set counts as true, not just its last
			// item.
			ResultSet rs = leftOperand.getResults(qc, dc);
			if (rs.getSize() != 0)
				return true;
		}
		return false;
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<END/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_END + "()";
	}

}
