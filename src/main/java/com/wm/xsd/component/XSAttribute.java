package com.wm.xsd.component;

import com.wm.util.QName;

public class XSAttribute extends XSTag
	{

	/**
	 * Contains "use" attribute of XML schema. Indicates whether the attribute is required.
	 */
	private boolean _required;
		
	XSAttribute(int scope, QName name)
		{
		super(scope, name);
		}

	public boolean isReference()
		{
		// Only XSAttributeReference returns true here.
		return false; // we're a base class -- the subclass should override this method
		}
	
	public boolean getRequired()
		{
		return _required;
		}

	public void setRequired(boolean required)
		{
		_required = required;
		}
	}
