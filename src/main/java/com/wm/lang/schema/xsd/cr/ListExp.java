/*
 * Builds a WmList and puts it in the caller's space. The item type comes from the itemType
 * attribute, resolved to a qualified name and checked, or else from the simple type produced by
 * translating the node's children. The type hierarchy then gains anySimpleType followed by
 * anyList.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatype.Datatype;
import com.wm.lang.schema.datatype.WmList;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class ListExp extends Expression {

	private static final QName ANY_SIMPLE_TYPE =
		QName.create(
			"http://www.w3.org/2000/10/XMLSchema",
			"anySimpleType");
	private static final QName ANY_LIST =
		QName.create(
			"http://www.w3.org/2000/10/XMLSchema",
			"anyList");

	public void translate(ElementNode node, XSDWorkspace workspace, Space space, String identifier)
		 throws WMDocumentException  {

		String itemType = node.getAttributeValue(null, ITEM_TYPE);
		WmList list = null;

		if (itemType != null) {				
			QName qn = computeQName(itemType, node, workspace, identifier);
			check(qn, 1, node, workspace, identifier);			
			list = new WmList(qn);
		} else {	
			Space localSpace = new Space();
			super.translate(node, workspace, localSpace, identifier);
	
			SimpleType ur = (SimpleType)localSpace.getType();
			if (ur != null) list = new WmList((Datatype)ur);
		}
		// With neither an itemType nor a nested simple type, the items fall back to the definition
		// from createURTypeDefinition.
		if (list == null) 
		{
			list = new WmList((Datatype)createURTypeDefinition(node));
		}
		space.put(list);
		space.typeHeirarchy.add(ANY_SIMPLE_TYPE);
		space.typeHeirarchy.add(ANY_LIST);
	}
}
