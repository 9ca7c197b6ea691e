package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

/**
 * Handles simpleContent/complexContent: children go to the given space, then the node's mixed
 * attribute overrides space.mixed.
 */
public class ContentExp extends Expression 
{

	/////////////////////// Methods ///////////////////////
	//
	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
	throws WMDocumentException 
	{
		//defer to super (create all spaces)
		super.translate(node, workspace, space, identifier);	
		
		//if there is a "mixed" on the expression node, set it to the space
		space.mixed = retrieveMixed(node);
	}

}
