package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * VarNameExpression is a TreeExpression that represents a Node, String, or
 * Table from a document by full name.
 */
public class VarNameExpression extends TreeExpression {
	/*
	 * INSTANCE VARIABLES
	 */

	String	expression;

	/*
	 * VarNameExpression CONSTRUCTOR
	 */

	/**
	 * Initialize a VarNameExpression object using the given String as the
	 * expression.
	 * 
	 * @param s		the expression this object represents
	 *
	 * @throws WattExpressionException
	 *			if 's' is <CODE>null</CODE> or ""
	 */
	public VarNameExpression(String s) throws WattException {
		if (s == null || s.length() == 0) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
		}
		// The emptiness check runs before trimming, so an all-whitespace name such as "  " passes
		// and is stored as the empty string.
		this.expression = s.trim();
	}

	/*
	 * getExpression()
	 */

	/**
	 * Accessor for this object's expression.
	 * (overrides TreeExpression.getExpression)
	 */
	public String getExpression() {
		// The name is kept trimmed, so " a/b " and "a/b" yield the same expression and the same
		// lookup key.
		return this.expression;
	}

	/*
	 * getValue()
	 */

	/*
	 * Get the object, if any, for this object's name from the given tree.
	 * 
	 * @param tree			the tree from which the value is retrieved
	 * 
	 * @return				the object or 'null' if it has no value
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values
	 */
	private Object getValue(Object tree) throws WattEvaluationException {
		// Only a Values tree can be searched. Any other object, including null, fails here rather
		// than being treated as an absent value.
		if (!(tree instanceof Values)) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
		}
		// The whole trimmed name is passed to Values.get as a single key; this class does no path
		// splitting of its own.
		return ((Values) tree).get(this.expression);
	}

	/*
	 * getSubstitution(Values)
	 */

	/**
	 * Returns a new TreeExpression by substituting actual values (those
	 * extracted from a Values object) for any variable specifications in the
	 * this expression.
	 * (overrides TreeExpression.getSubstitution)
	 * 
	 * @param vals		a Values in which values with names matching any
	 *					variables in this expression are substituted for the
	 *					variables in the returned expression
	 * @return			a new TreeExpression with any variables referencing
	 *					values in 'vals' substituted with those values. If no
	 *					substitution is necessary, returns 'this'. Otherwise
	 *					a new VarNameExpression is returned.
	 * 
	 * @exception WattException if a variable references a value that is
	 *				not a String or a String[]
	 */
	public TreeExpression getSubstitution(Values vals) throws WattException {
		// A null result or the very same String instance both mean nothing was substituted, so the
		// identity test (==) is intended here.
		String substitute = VariableUtils.substitute(expression, vals);
		if (substitute == null || substitute == expression) {
			return this;
		} else {
			// The substituted text goes back through the constructor, so it is trimmed again and
			// an empty result is rejected.
			return new VarNameExpression(substitute);
		}
	}

	/*
	 * getString(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a String at the Object 'tree' or 'tree' is not a
	 * com.wm.util.Values instance.
	 * (overrides TreeExpression.getString)
	 * 
	 * @param tree	the (normally) com.wm.util.Values instance from which
	 *				the String is retrieved.
	 * 
	 * @return		the String or 'null' if it has no value
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or if the value found
	 *				in 'tree' is not a String
	 */
	public String getString(Object tree) throws WattException {
		// An absent value comes back as null, not as an error. Only a value that is present but of
		// the wrong type is rejected.
		Object val = getValue(tree);
		if (val != null && (!(val instanceof String))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String) val;
	}

	/*
	 * getStringArray(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a String[] at the Object 'tree' or 'tree' is not a
	 * com.wm.util.Values in which this VarNameExpression resides.
	 * (overrides TreeExpression.getStringArray)
	 * 
	 * @param tree	the (normally) com.wm.util.Values object from which this
	 *				expression's value is to be retrieved
	 * 
	 * @return		the String[] or null if the value is absent
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or the value is the wrong type
	 */
	public String[] getStringArray(Object tree) throws WattException {
		Object val = getValue(tree);
		// A String[][] is not an instance of String[], so a table stored under this name fails
		// this check.
		if (val != null && (!(val instanceof String[]))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String[]) val;
	}

	/*
	 * getStringTable(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a String[][] at the Object 'tree' or 'tree' is not a
	 * com.wm.util.Values in which this VarNameExpression resides.
	 * (overrides TreeExpression.getStringTable)
	 * 
	 * @param tree	the (normally) com.wm.util.Values object from which this
	 *				expression's value is to be retrieved
	 * 
	 * @return		the String[][] or null if the value is absent
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or the value is the wrong type
	 */
	public String[][] getStringTable(Object tree) throws WattException {
		Object val = getValue(tree);
		// A null value passes the check, so the cast that follows also yields null.
		if (val != null && (!(val instanceof String[][]))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String[][]) val;
	}

	/*
	 * getValues(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a Values at the Object 'tree' or 'tree' is not a com.wm.util.Values
	 * in which this VarNameExpression resides.
	 * (overrides TreeExpression.getValues)
	 * 
	 * @param tree	the (normally) com.wm.util.Values object from which this
	 *				expression's value is to be retrieved
	 * 
	 * @return		the Values or null if the value is absent
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or the value is the wrong type
	 */
	public Values getValues(Object tree) throws WattException {
		Object val = getValue(tree);
		// A Values[] stored under this name is not a Values and is rejected.
		if (val != null && (!(val instanceof Values))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values) val;
	}

	/*
	 * getValuesArray(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a Values[] at the Object 'tree' or 'tree' is not a
	 * com.wm.util.Values in which this VarNameExpression resides.
	 * (overrides TreeExpression.getValuesArray)
	 * 
	 * @param tree	the (normally) com.wm.util.Values object from which this
	 *				expression's value is to be retrieved
	 * 
	 * @return		the Values[] or null if the value is absent
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or the value is the wrong type
	 */
	public Values[] getValuesArray(Object tree) throws WattException {
		Object val = getValue(tree);
		// The check is on the runtime array type: an Object[] holding only Values objects is still
		// rejected.
		if (val != null && (!(val instanceof Values[]))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values[]) val;
	}

	/*
	 * getValuesTable(Object)
	 */

	/**
	 * The same as getValue, only an error is thrown if the VarNameExpression
	 * is not a Values[][] at the Object 'tree' or 'tree' is not a
	 * com.wm.util.Values in which this VarNameExpression resides.
	 * (overrides TreeExpression.getValuesTable)
	 * 
	 * @param tree	the (normally) com.wm.util.Values object from which this
	 *				expression's value is to be retrieved
	 * 
	 * @return		the Values[][] or null if the value is absent
	 * 
	 * @exception WattException
	 *				if 'tree' is not a Values or the value is the wrong type
	 */
	public Values[][] getValuesTable(Object tree) throws WattException {
		Object val = getValue(tree);
		// This follows the same null-passes, wrong-type-throws pattern as the other typed getters.
		if (val != null && (!(val instanceof Values[][]))) {
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values[][]) val;
	}
}

/*
 * end of VarNameExpression.java
 */
