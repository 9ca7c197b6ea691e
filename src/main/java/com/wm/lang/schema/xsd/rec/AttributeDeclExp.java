/*
 * Reads an attribute declaration's fixed and default values directly from the node's unqualified
 * fixed and default attributes.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.xml.ElementNode;

public class AttributeDeclExp extends com.wm.lang.schema.xsd.lc.AttributeDeclExp {
    public AttributeDeclExp() {
        super();
    }

    protected String getFixed(ElementNode node) {
        return node.getAttributeValue(null, Expression.FIXED);
    }

    protected String getDefault(ElementNode node) {
        return node.getAttributeValue(null, Expression.DEFAULT);
    }
}
