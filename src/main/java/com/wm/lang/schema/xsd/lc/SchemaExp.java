/*
 * Symbol pass for a schema root: visits each direct child that is an element, skipping text and
 * other node kinds. Each such child goes to the shared compiler's symbolize, with the inherited
 * identifier or, when none was given, one created for that child.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.XSDCompiler;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;

public class SchemaExp extends Expression
{
    public void symbolize(ElementNode node, XSDWorkspace workspace, String baseIdentifier)
        throws WMDocumentException
    {
		String identifier;
		for (Node unknown = node.getFirstChild(); unknown != null; unknown = unknown.getNextSibling()) {
			if (unknown.getNodeType() == Node.ELEMENT_NODE) {
				identifier = baseIdentifier == null ? XSDCompiler.SLAVE.createIdentifier((ElementNode)unknown) : baseIdentifier;
				XSDCompiler.SLAVE.symbolize((ElementNode)unknown, workspace, identifier);
			}
		}
    }
}
