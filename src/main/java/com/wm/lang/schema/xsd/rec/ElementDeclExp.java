/*
 * Supplies an element declaration's nillable setting as the raw text of the node's own unqualified
 * nillable attribute.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class ElementDeclExp extends com.wm.lang.schema.xsd.cr.ElementDeclExp {
    public ElementDeclExp() {
        super();
    }

    protected String getNillable(ElementNode node) throws WMDocumentException {
        return node.getAttributeValue(null, Expression.NILLABLE);
    }
}
