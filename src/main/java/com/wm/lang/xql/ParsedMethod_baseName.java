package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_baseName extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_baseName(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		// Calling the super constructor first means the node or attribute target check runs before
		// the parameter count is checked.
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_BASENAME);
	}

	/**
	 * See super doc.
	 */
	int getResultType() {
		// string result
		return 3;
	}

	/**
	 * See super doc.
	 */
	Object getValue(ObjectModel om, Object target) {
		// 6: attribute target
		if (targetType == 6)
			return om.getAttributeNameBase(target);
		else
			return om.getNodeNameBase(target);
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		// No operand is written in the XML form; only the element tag is emitted.
		sb.append(tab(tabs)).append("<BASENAME/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_BASENAME + "()";
	}

}
