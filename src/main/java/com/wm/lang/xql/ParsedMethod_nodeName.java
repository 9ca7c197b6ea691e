package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_nodeName extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_nodeName(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		// The target check runs before the argument check, so a non-node target reports the target
		// error even when arguments are present.
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_NODENAME);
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
			return om.getAttributeName(target);
		else
			return om.getNodeName(target);
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<NODENAME/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_NODENAME + "()";
	}

}
