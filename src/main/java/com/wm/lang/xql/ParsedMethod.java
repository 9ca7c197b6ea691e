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
 * <code>ParsedMethod</code> This is the abstract parent of all the
 * methods. This class contains static create methods and static utility methods
 * that apply to all methods.
 */
abstract class ParsedMethod extends ParsedInvocation {

	static final String METHOD_BASENAME = "basename";

	static final String METHOD_COUNT = "count";

	static final String METHOD_END = "end";

	static final String METHOD_INDEX = "index";

	static final String METHOD_NAMESPACE = "namespace";

	static final String METHOD_NODENAME = "nodename";

	static final String METHOD_NODETYPE = "nodetype";

	static final String METHOD_NODETYPESTRING = "nodetypestring";

	static final String METHOD_PREFIX = "prefix";

	static final String METHOD_REGEX = "regex";

	static final String METHOD_REGEXINSENSITIVE = "regexinsensitive";

	static final String METHOD_REGEXINSENSITIVEMATCH = "regexinsensitivematch";

	static final String METHOD_REGEXMATCH = "regexmatch";

	static final String METHOD_RAWTEXT = "rawtext";

	static final String METHOD_STRINGMATCH = "stringmatch";

	static final String METHOD_SOURCE = "source";

	static final String METHOD_TEXT = "text";

	static final String METHOD_VALUE = "value";

	/**
	 * the possible type of the context node over which invocation operates
	 */
	int targetType;

	/**
	 * the expression on the left of the method call, if any: may be null
	 */
	ParsedExpression leftOperand;

	/**
	 * Create an XQL object. This method is recursive. Reads the tokens to see
	 * what type of object it represents.
	 */
	static ParsedExpression createXql(TokenBuffer tb, ParsedQuery pq,
            int targetType, Values parameters)
            throws WattExpressionException {
        // preparsed subscript
        ParsedExpression lo = ParsedSubscript.createXql(tb, pq, targetType,
                parameters);

        // we should be looking at either the end of stream, or the
        // method token character "!" (token 306). If its the method token, read
        // in the name and parameter list
        ExpressionToken et = tb.getCurrent();
        // Without a "!" token the subscript expression is returned unchanged, so plain paths pass
        // through this parser.
        if (et != null && et.getType() == XqlTokenBuffer.TOKEN_BANG) {
            tb.advance();
            String invokeName = ParsedInvocation.getName(tb);
            List invokeParameterList = ParsedInvocation.getParameterList(tb, pq,
                    targetType, parameters);

            // The subscript parsed above becomes the left operand, so "a!count()" counts the
            // results of "a".
            ParsedMethod rop = ParsedMethod.getParsedMethod(
                    lo, invokeName, invokeParameterList, targetType, parameters);

            // oops, couldn't find the method
            if (rop == null)
                throw new WattExpressionException(XqlExceptionBundle.class,
                        XqlExceptionBundle.METHOD_NAME_NOT_RECOGNIZED, "",
                        invokeName);
            return rop;

            // This method doesn't return null in the case of finding no method.
            // Instead it throws an exception.
        } else {
            return lo;
        }
    }

	/**
	 * Gets the Method object which matches the name and parameter, applied
	 * without a left operand. Return null if the method could not be
	 * recognized.
	 */
	static ParsedMethod getParsedMethod(String name, List invokeParameterList,
			int targetType, Values parameters)
			throws WattExpressionException {
		// Passing a null left operand makes the method apply to the reference node at evaluation
		// time.
		return getParsedMethod(null, name, invokeParameterList, targetType,
				parameters);
	}

	/**
	 * Gets the Method object which matches the name (case-insensitive) and
	 * parameter. Return null if the method could not be recognized.
	 */
	static ParsedMethod getParsedMethod(ParsedExpression leftOp, String name,
			List invokeParameterList, int targetType, Values parameters)
			throws WattExpressionException {
		// Lower-casing makes the lookup case-insensitive, so "Count" and "COUNT" both match
		// METHOD_COUNT.
		String lname = name.toLowerCase();
        ParsedMethod met = null;

		// An unknown name falls through every branch and yields null. Callers then choose which
		// error to report.
		if (lname.equals(METHOD_BASENAME))
			met = new ParsedMethod_baseName(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_COUNT))
			met = new ParsedMethod_count(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_END))
			met = new ParsedMethod_end(leftOp, invokeParameterList, targetType);
		else if (lname.equals(METHOD_INDEX))
			met = new ParsedMethod_index(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_NAMESPACE))
			met = new ParsedMethod_namespace(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_NODENAME))
			met = new ParsedMethod_nodeName(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_NODETYPE))
			met = new ParsedMethod_nodeType(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_NODETYPESTRING))
			met = new ParsedMethod_nodeTypeString(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_PREFIX))
			met = new ParsedMethod_prefix(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_RAWTEXT))
			met = new ParsedMethod_rawText(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_REGEX))
			met = new ParsedMethod_regex(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_REGEXINSENSITIVE))
			met = new ParsedMethod_regexInsensitive(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_REGEXINSENSITIVEMATCH))
			met = new ParsedMethod_regexInsensitiveMatch(leftOp,
					invokeParameterList, targetType);
		else if (lname.equals(METHOD_REGEXMATCH))
			met = new ParsedMethod_regexMatch(leftOp, invokeParameterList,
					targetType);
		else if (lname.equals(METHOD_STRINGMATCH)) {
			met = new ParsedMethod_stringMatch(leftOp, invokeParameterList,
					targetType);
		} else if (lname.equals(METHOD_SOURCE)) {
			met = new ParsedMethod_source(leftOp, invokeParameterList,
					targetType);
		} else if (lname.equals(METHOD_TEXT)) {
			met = new ParsedMethod_text(leftOp, invokeParameterList,
					targetType);
		} else if (lname.equals(METHOD_VALUE)) {
			met = new ParsedMethod_value(leftOp, invokeParameterList,
					targetType);
		}

		return met;
	}

	/**
	 * Constructs a ParsedMethod object.
	 * @param leftOp
	 *           this is the parsed operand at the left of the method call.
	 *           It is null if the method is applied to the right operand found
	 *           at runtime rather than at parse time.
	 */
	ParsedMethod(ParsedExpression leftOp, int targetType)
			throws WattExpressionException {

		// relative method instances (applied on the reference node) have a null leftOperand
		// and they use the reference node as their operand at evaluation time.
		this.targetType = targetType;
		// With an explicit left operand, its result type replaces the passed-in targetType. A dot
		// operand keeps the caller's targetType and is treated like having no operand.
		if (leftOp != null) {
			// the operand may be the relative context expression (dot),
			// so if this is the case, keep null as left hand side.
			if (leftOp instanceof ParsedDot)
				leftOp = null;
            else
                this.targetType = leftOp.getResultType();
		}

		// only node (5) and attribute (6) targets are allowed
		if (this.targetType != 5
				&& this.targetType != 6)
			throw new WattExpressionException(
					XqlExceptionBundle.class,
					XqlExceptionBundle.METHOD_APPLY_TO_NODE_ATTR, "");

		// This is assigned after the type check, so a rejected target throws before any field
		// depends on it.
		leftOperand = leftOp;

	}

	/**
	 * See super doc.
	 */
	boolean isRelative() {
		// Every method is treated as relative, even with an explicit left operand.
		// ParsedMethod_count overrides this to defer to its operand.
		return true;
	}

	/**
	 * See super doc.
	 */
	void addToResults(QueryContext qc, ReferenceNode dc, ResultSet results)
			throws WattEvaluationException, WMDocumentException {
		Object content;
		// Each operand result is mapped through getValue. Null values are dropped, and the rest
		// keep the positions of their source results.
		if (leftOperand != null) {
			ObjectModel om = qc.getModel();
			ResultSet rset = leftOperand.getResults(qc, dc);
			int sz = rset.getSize();
			for (int i = 0; i < sz; ++i) {
				content = getValue(om, rset.getValue(i));
				if (content != null)
					results.addValue(content, rset.getPosition(i));
			}
			return;
		}

		// With no operand, the reference node itself is the target, and its position is reported
		// as the result position.
		content = getValue(qc.getModel(), dc.getNode());
		if (content != null)
			results.addValue(content, dc.getPosition());
	}

	/**
	 * See super doc.
	 */
	boolean getBoolean(QueryContext qc, ReferenceNode dc)
			throws WattEvaluationException, WMDocumentException {

		// This is true as soon as any operand result yields a non-null value, so it stops at the
		// first match.
		if (leftOperand != null) {
			ObjectModel om = qc.getModel();
			ResultSet rset = leftOperand.getResults(qc, dc);
			int sz = rset.getSize();
			for (int i = 0; i < sz; ++i) {
				if (getValue(om, rset.getValue(i)) != null)
					return true;
			}
			return false;
		}

		if (getValue(qc.getModel(), dc.getNode()) != null)
			return true;
		return false;
	}

	/**
	 * This is a hook method that is called by other methods to get the result
	 * value. The parameter target address the object itself. This method should
	 * be overriden by methods that actually return some results.
	 */
	Object getValue(ObjectModel om, Object target)
			throws WMDocumentException {
		// The base implementation returns null, so a subclass that does not override this produces
		// no results and a false boolean.
		return null;
	}

	/**
	 * Computes the leading operand part of the XQL string.
	 */
	String getOperandXql() {
		// A relative method prints without a prefix. An operand is printed followed by "!" to
		// round-trip the "a!name()" syntax.
		if (leftOperand == null)
			return "";
		return leftOperand.toXqlString() + "!";
	}

}
