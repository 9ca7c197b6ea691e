/*
 * Reads the attribute named by Expression.SUBSTITUTION_GROUP straight from the declaration node
 * and returns its raw string, replacing the inherited lookup.
 */
package com.wm.lang.schema.xsd.cr;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class ElementDeclExp extends com.wm.lang.schema.xsd.lc.ElementDeclExp {

	protected String getSubstitutionGroup(ElementNode node) 
		throws WMDocumentException 
	{
		String substName = null;
		//Read substitution group
		substName = node.getAttributeValue(null, Expression.SUBSTITUTION_GROUP);
		return substName;
	}
}
