/*
 * Holds a type's complex content: a model group, its attribute declarations and a mixed flag.
 * edges() gives the model group first, then each attribute in the order it was added, as this
 * node's children for graph traversal.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class XSComplexContent extends XSContentType
	{
	
	/**
	 * Whether the type that contains the content is mixed.
	 */
	private boolean _mixed;
		
	private XSModelGroup _contentModel;
	
	XSComplexContent(XSModelGroup contentModel)
		{
		_contentModel = contentModel;
		// The base class leaves the attribute list unset, so it must be created here before the
		// inherited attribute methods are called.
		_attributes = new ArrayList();
		}

	public boolean isMixed() { return _mixed; }
	public XSModelGroup getContentModel() { return _contentModel; }
	public void setMixed(boolean mixed) { _mixed = mixed; }
	public void setContentModel(XSModelGroup contentModel) { _contentModel = contentModel; }

	public XSNode[] edges()
		{
		List c = new ArrayList();
		c.add(_contentModel);
		
		XSAttribute[] attributeDeclarations = getAttributeDeclarations();
		for( int i=0; i<attributeDeclarations.length; i++ )
			c.add( attributeDeclarations[ i ] );

		XSNode[] edges = new XSNode[ c.size() ];
		c.toArray( edges );
		return edges;
		}

	public boolean isComplexContent()
		{
		return true;
		}
	}
