package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_nodeType extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_nodeType(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		// The super constructor has already restricted targetType to node or attribute, so
		// getValue needs only two branches.
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_NODETYPE);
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
	Object getValue(ObjectModel om, Object target) {
		// 6: attribute target
		if (targetType == 6)
			return ObjectModel.TYPE_INT_ATTRIBUTE;
		else
			return om.getNodeTypeInteger(target);
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<NODETYPE/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_NODETYPE + "()";
	}

}
