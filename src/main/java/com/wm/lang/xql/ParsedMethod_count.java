/*
 * Implements count(), which takes no parameters. With a left operand it evaluates that operand
 * once and adds one integer, the size of its result set, at position 0. Without a left operand it
 * adds 0. Its boolean value does not depend on the count.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_count extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_count(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_COUNT);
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
	boolean isRelative() {
		// Relativity follows the left operand when there is one; only a bare count() stays
		// relative like other methods.
		if (leftOperand == null)
			return super.isRelative();
		return leftOperand.isRelative();
	}

	/**
	 * See super doc.
	 */
	void addToResults(QueryContext qc, ReferenceNode dc, ResultSet results)
			throws WattEvaluationException, WMDocumentException {
		if (leftOperand == null)
			results.addValue(new Integer(0), 0);
		else {
			ResultSet rs = leftOperand.getResults(qc, dc);
			int sz = rs.getSize();
			results.addValue(new Integer(sz), 0);
		}
	}

	/**
	 * See super doc.
	 */
	boolean getBoolean(QueryContext qc, ReferenceNode dc)
			throws WattEvaluationException, WMDocumentException {
		// True even when the count is zero, so count() always passes a boolean test.
		return true;
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<COUNT/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_COUNT + "()";
	}

}
