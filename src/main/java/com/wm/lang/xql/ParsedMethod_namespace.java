package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_namespace extends ParsedMethod {

	/**
	 * See super doc.
	 */
	ParsedMethod_namespace(ParsedExpression leftOp, List invokeParameterList,
			int targetType) throws WattExpressionException {
		// As in the other methods, a call with any arguments is rejected, and only "namespace()"
		// is accepted.
		super(leftOp, targetType);
		if (invokeParameterList != null)
			ParsedInvocation.reportInvalidParamCount(METHOD_NAMESPACE);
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
			return om.getAttributeNamespaceUri(target);
		else
			return om.getNodeNamespaceUri(target);
	}

	/**
	 * See super doc.
	 */
	String toXmlString(int tabs) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(tabs)).append("<NAMESPACE/>\n");
		return sb.toString();
	}

	/**
	 * See super doc.
	 */
	String toXqlString() {
		return getOperandXql() + METHOD_NAMESPACE + "()";
	}

}
