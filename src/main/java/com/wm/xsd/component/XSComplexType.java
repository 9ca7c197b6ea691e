package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * Definition used to define complex elements (i.e., elements with contents) and mixed
 * (i.e., elements with character data and element content) elements.
 * <p>
 * Contains information identifying if a complex type is actually a SOAP array.
 */
public class XSComplexType extends XSTypeDefinition
	{

	/**
	 * The name of the base type that this type extends.
	 */
	private QName _baseTypeName;	
	
	/**
	 * The content type of this complex type.
	 */
	private XSContentType _contentType;
	
	private boolean _isSoapArrayType;
		
	XSComplexType(QName name)
		{
		super(name);
		}

	public boolean isReference() { return false; }
	public QName getBaseTypeName() { return _baseTypeName; }
	public XSContentType getContentType() { return _contentType; }
	public void setBaseTypeName(QName baseTypeName) { _baseTypeName = baseTypeName; }
	public void setContentType(XSContentType contentType) { _contentType = contentType; }
	public boolean isSoapArrayType() { return _isSoapArrayType; }
	public void setIsSoapArrayType(boolean use) { _isSoapArrayType = use; }

	public XSNode[] edges()
		{
		XSNode[] edges = new XSNode[ 1 ];
		// The single edge may be null when no content type has been set.
		edges[ 0 ] = _contentType;
		return edges;
		}
	}
