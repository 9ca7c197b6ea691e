/*
 * A mutable flattened-model entry: a qualified name plus required, repeatable and wildcard flags,
 * all initially false, which the merge helpers in ComplexModel set as they combine child models.
 */
package com.wm.lang.schema;

import com.wm.util.QName;

import java.util.Vector;

/* ================ LFC ================ */
public class FlatImpl implements Flat
{
	boolean _isRequired;
	boolean _isRepeatable;
	boolean _isAny;
	QName _symbol;
	Vector childModel = new Vector();

	public FlatImpl()
	{
		_isRequired = false;
		_isRepeatable = false;
		_isAny= false;
	}

	public QName getSymbol()
	{
		return _symbol;
	}

	public boolean isRequired()
	{
		return _isRequired;
	}

	public boolean isRepeatable()
	{
		return _isRepeatable;
	}

	public boolean isAny()
	{
		return _isAny;
	}

	public void setRequired(boolean required)
	{
		_isRequired = required;
	}

	public void setRepeatable(boolean repeatable)
	{
		_isRepeatable = repeatable;
	}

	public void setSymbol(QName symbol)
	{
		_symbol = symbol;
	}

	public void setAny(boolean any)
	{
		_isAny = any;
	}

	public String toString()
	{
		String s = "";
		if (_symbol != null)
			s = _symbol.toString();
		if(_isAny == true)
			s += " $$ANY$$";

		// Renders the flags as a suffix: required and repeatable gives a+, neither gives a?,
		// repeatable only gives a*, and required only gives a bare a. A wildcard adds " $$ANY$$"
		// before the suffix, and a null symbol gives an empty name.
		if (_isRequired && _isRepeatable)
			return s + "+";
		else if (!_isRequired && !_isRepeatable)
			return s + "?";
		else if (!_isRequired && _isRepeatable)
			return s + "*";
		else if (_isRequired && !_isRepeatable)
			return s;
		else
			return s; 
	}
}
