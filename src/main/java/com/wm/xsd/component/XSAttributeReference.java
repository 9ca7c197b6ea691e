package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

public class XSAttributeReference extends XSAttribute
	{
	/**
	 * In JAX-RPC SOAP arrays are represented as wsdl:arrayType attribute that refers 
	 * to another type. This is used primarily to keep track of that type reference.
	 */
	private QName _arrayTypeValue;
	
	XSAttributeReference(QName name)
		{
		// References are created with scope 1 and carry only the referenced name.
		super(1, name);
		}

	public boolean isReference() { return true; }
	public boolean isTerminal() { return true; }

	public XSNode[] edges() { throw new UnsupportedOperationException(); }

	/**
	 * A reference takes its type and default from the declaration it points to, so local values
	 * are ignored.
	 */
	public void setTypeDefinition(XSTypeDefinition type) { /* noop */ }

	public void setDefault(Object defaultValue) { /* noop */ }
	
	public void setArrayTypeValue(QName value)
		{
		_arrayTypeValue = value;
		}
	
	public QName getArrayTypeValue()
		{
		return _arrayTypeValue;
		}
	}
