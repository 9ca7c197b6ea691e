package com.wm.xsd.component;

import com.wm.util.QName;

public class XSElement extends XSTag
	{

	/**
	 * If true, the element is nillable, i.e. it may carry the <code>xsi:nil</code> attribute in the XML instance.
	 */
	boolean _nillable;
		
	XSElement(int scope, QName name)
		{
		super(scope, name);
		}

	public boolean isReference()
		{
		return false; // we're a base class -- this should be overridden in derived classes
		}
	/**
	 * The flag is false until it is set; XSAny ignores setNillable.
	 */
	public boolean isNillable() { return _nillable; }
	public void setNillable(boolean nillable) { _nillable = nillable; }
	}
