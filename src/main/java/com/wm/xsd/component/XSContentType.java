/*
 * Base for a type's content: it keeps attribute declarations in a list that each subclass must
 * create, and acts as a non-terminal graph node whose children subclasses supply through edges().
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;
import com.wm.xsd.graph.XSNonTerminal;

import java.util.List;

public abstract class XSContentType extends XSComponent implements XSNonTerminal
	{

	/**
	 * A list of the attribute declarations for this content type.
	 */
	protected List _attributes;
	
	public XSAttribute[] getAttributeDeclarations()
		{
		// Copies the list into a new array, in the order the attributes were added.
		XSAttribute[] attrs = new XSAttribute[_attributes.size()];
		_attributes.toArray(attrs);
		return attrs;
		}
	
	public void addAttributeDeclaration(XSAttribute attribute)
		{
		_attributes.add(attribute);
		}
	
	public abstract boolean isComplexContent();

	public boolean isTerminal() { return false; }
	
	public abstract XSNode[] edges();
	}
