/*
 * Builds a list datatype for a list node, puts it into the current Space, and records
 * anySimpleType and anyList in that Space's type hierarchy. The item type comes from the itemType
 * attribute when present. Otherwise it comes from an inline child translated into a separate
 * Space. If neither yields a type, an ur-type definition created for the node is used.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmList;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

public class ListExp extends Expression {
    private static final QName ANY_SIMPLE_TYPE = QName.create("http://www.w3.org/2001/XMLSchema", "anySimpleType");
    private static final QName ANY_LIST = QName.create("http://www.w3.org/2001/XMLSchema", "anyList");

    public ListExp() {
        super();
    }

    public void translate(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier) throws WMDocumentException {
        WmList list = null;
        String itemType = node.getAttributeValue(null, Expression.ITEM_TYPE);
        if (itemType != null) {
            QName itemQName = computeQName(itemType, node, currentWorkspace, baseIdentifier);
            // The item type's qualified name is validated through the inherited check before the
            // list is built, so an invalid reference is reported there.
            check(itemQName, 1, node, currentWorkspace, baseIdentifier);
            list = new WmList(itemQName);
        }
        else {
            // A separate Space keeps the inline item type out of the caller's Space, which must
            // receive only the list itself.
            Space localSpace = new Space();
            super.translate(node, currentWorkspace, localSpace, baseIdentifier);
            SimpleType type = (SimpleType)localSpace.getType();
            if (type != null) 
                list = new WmList((Datatype)type);
        }

        // This fallback runs both when an inline child produced no type and when there was no
        // child at all.
        if (list == null)
            list = new WmList((Datatype)createURTypeDefinition(node));

        currentSpace.put(list);
        currentSpace.typeHeirarchy.add(ANY_SIMPLE_TYPE);
        currentSpace.typeHeirarchy.add(ANY_LIST);
    }
}
