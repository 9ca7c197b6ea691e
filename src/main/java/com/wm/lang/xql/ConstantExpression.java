package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * A <code>ConstantExpression</code> is a {@link com.wm.lang.xql.TreeExpression TreeExpression}
 * that encodes an <em>expression</em> or <i>variable</i> of type {@link java.lang.String String},  
 * {@link com.wm.util.Values Values}, or an array of <code>String</code> or 
 * <code>Values</code> objects. Use the <code>get&lt;</code><em>type</em><code>&gt;()</code> 
 * functions defined in {@link com.wm.lang.xql.TreeExpression TreeExpression} to retrieve the 
 * encoded value.
 */
public class ConstantExpression extends TreeExpression
{

	String		expression;
	Object		object;

	/**
	 * Holds a substituted non-string value; the expression field stays null, so getString refuses
	 * this instance.
	 */
	private ConstantExpression
	(
		Object	object
	)
		throws
		WattException
	{
		this.object = object;
	}

	/**		
	 * Creates a <code>ConstantExpression</code> from the specified <code>String</code> or 
	 * <em>variable</em>.
	 * <p>
	 * @param expression
	 *	A <code>String</code> that conforms to the following syntax:<br>
	 *	<blockquote><code>
	 *      <em>expression</em> ::= { <em>text</em> | <em>variable</em> { <em>text</em> | <em>variable</em> } }<br>
	 *      <em>text</em> ::= <em>character</em> [ <em>text</em> ]<br>
	 *      <em>variable</em> ::= %<em>character</em> [ <em>character</em> ]*%<br>
	 * </code></blockquote>
	 * where <em>character</em> is a printable character except for the percent sign.<br>
	 *	<br><em>Note</em>: The <em>expression</em> must NOT be <code>NULL</code>.
	 *
	 * @see	TreeExpression#getExpression
	 */
	public ConstantExpression
	(
		String			expression
	)
		throws
		WattException
	{
		// A null expression is rejected up front, so string-form instances always have a non-null
		// expression.
		if ( expression == null )
		{
			throw new WattExpressionException(	XqlExceptionBundle.class,
												XqlExceptionBundle.MSG_EMPTY_EXPRESSION,
												"" );
		}
		this.expression = expression;
	}

	/**
	 * Retrieves the <em>expression(s)</em> represented by this <code>TreeExpression</code>.
	 *
	 * @return
	 *	The <em>expression(s)</em> represented by this <code>TreeExpression</code>.
	 *
	 * @see	#ConstantExpression(String)
	 */
	public String
	getExpression()
	{
		return this.expression;
	}

	/**
	 * Substitutes all matching <em>variables</em> specified in <em>expression</em> with the
	 * corresponding values in <code>substitutions</code> to form a <em>substituted 
	 * expression</em>.
	 * <p>
	 * @param substitutions
	 *	A {@link com.wm.util.Values Values} collection of <em>name-value</em> pairs to be 
	 *	used in the <em>expression</em> substitution process. Names correspond to <i>variable 
	 * 	names</i> and values are <em>substitutions</em>. 
	 *
	 * @return
	 *	A <code>ConstantExpression</code> whose <i>expression value</i> is the <i>substituted 
	 *	expression</i>, or this expression if nothing was substituted.
	 *
	 * @see #ConstantExpression(String)
	 */
	public TreeExpression 
	getSubstitution
	(
		Values			substitutions
	)
		throws
		WattException
	{
		String substitutedExpression = VariableUtils.substitute( this.expression, substitutions );
		// Identity comparison: it relies on substitute returning the same instance when nothing
		// was replaced.
		if ( substitutedExpression == this.expression )
		{
			return this;
		}
		// A null result with substitutions present means the text may name a single non-string
		// variable.
		if ( substitutedExpression == null && substitutions != null )
		{
			// variable may be a non-string variable, check if it matches the pattern of a 
			// variable expression i.e. first and last characters are percent signs.
			Object substitution;
			String variable = this.expression.trim();
			int length = variable.length();
			// Needs at least 3 characters, e.g. "%a%", so the name between the percent signs is
			// non-empty.
			if ( length >= 3 && variable.charAt(0) == '%' && variable.charAt(length - 1) == '%' )
			{
				// Looks up the name without its percent signs, e.g. "%rows%" looks up "rows".
				substitution = substitutions.get( variable.substring(1, length - 1) );
				if ( substitution == null )
				{
					// nothing to substitute
					return this;
				}
				// The found object is stored unconverted, so callers must use the getter matching
				// its type.
				return new ConstantExpression( substitution );
			}
			// nothing to substitute
			return this;
		}
		// Otherwise the substituted text becomes a new string-form expression; this instance is
		// never changed.
		return new ConstantExpression( substitutedExpression );
	}

	/**
	 * @throws WattEvaluationException ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No <code>String</code> object is encoded in this <code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(String)
	 * @see com.wm.lang.xql.TreeExpression#getString(Object)
	 */
	public String
	getString
	(
		Object			tree
	)
		throws
		WattException
	{
		// Only string-form instances have a string; object-form ones throw even when the object is
		// a String.
		if ( this.object != null )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return this.expression;
	}

	/**
	 * @throws WattEvaluationException
	 *	ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No <code>String</code> array object is encoded in this <code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(Object)
	 * @see com.wm.lang.xql.TreeExpression#getStringArray(Object)
	 */
	public String []
	getStringArray
	(
		Object			tree
	)
		throws
		WattException
	{
		// For a string-form instance the object is null, so this returns null instead of throwing.
		if (	this.object != null &&
				!( this.object instanceof String [] ) )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return (String []) this.object;
	}

	/**
	 * @throws WattEvaluationException
	 *	ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No <code>String[][]</code> object is encoded in this <code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(Object)
	 * @see com.wm.lang.xql.TreeExpression#getStringTable(Object)
	 */
	public String [] []
	getStringTable
	(
		Object			tree
	)
		throws
		WattException
	{
		// A null object gives a null result; only a non-null object of another type raises the
		// error.
		if (	this.object != null &&
				!( this.object instanceof String [] [] ) )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return (String [] []) this.object;
	}

	/**
	 * @throws WattEvaluationException
	 *	ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No {@link com.wm.util.Values Values} object is encoded in this 
	 * 				<code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(Object)
	 * @see com.wm.lang.xql.TreeExpression#getValues(Object)
	 */
	public Values
	getValues
	(
		Object			tree
	)
		throws
		WattException
	{
		// A null object gives a null result; only a non-null non-Values object raises the error.
		if (	this.object != null &&
				!( this.object instanceof Values ) )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return (Values) this.object;
	}

	/**
	 * @throws WattEvaluationException
	 *	ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No <code>Values[]</code> object is encoded in this <code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(Object)
	 * @see com.wm.lang.xql.TreeExpression#getValuesArray(Object)
	 */
	public Values []
	getValuesArray
	(
		Object			tree
	)
		throws
		WattException
	{
		// A null object gives a null result; only a non-null object of another type raises the
		// error.
		if (	this.object != null &&
				!( this.object instanceof Values [] ) )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return (Values []) this.object;
	}

	/**
	 * @throws WattEvaluationException
	 *	ErrorTypes
	 *	<table>
	 *		<tr>
	 *			<td valign="top" width="75">
	 *				<span class="ErrorNames">TYPE_UNAVAILABLE</span>
	 *			</td>
 	 *			<td>
	 *				No <code>Values[][]</code> object is encoded in this <code>TreeExpression</code>.
	 *			</td>
	 *		</tr>
	 *	</table>
	 *
	 * @see #ConstantExpression(Object)
	 * @see com.wm.lang.xql.TreeExpression#getValuesTable(Object)
	 */
	public Values [] []
	getValuesTable
	(
		Object			tree
	)
		throws
		WattException
	{
		// A null object gives a null result; only a non-null object of another type raises the
		// error.
		if (	this.object != null &&
				!( this.object instanceof Values [] [] ) )
		{
			throw new WattEvaluationException(	XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
										"" );
		}
		return (Values [] []) this.object;
	}
}
