/*
 * Builds a union simple type from the whitespace-separated names in the memberTypes attribute and
 * any member types defined inline. It puts the union into the parent Space and records
 * anySimpleType and anyUnion in the parent's type hierarchy. When no members are found, the union
 * holds a single ur-type definition.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmUnion;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;

import java.util.StringTokenizer;

/**
 * Union expression.
 */
public class UnionExp extends Expression {

    /**
     * Separator of the member type names.
     */
    private static final String SEP = " ";

    private static final QName ANY_SIMPLE_TYPE = QName.create("http://www.w3.org/2001/XMLSchema", "anySimpleType");
    private static final QName ANY_UNION = QName.create("http://www.w3.org/2001/XMLSchema", "anyUnion");

    /**
     * Translate object from ASCII to Binary representation.
     *
     * @param node  ASCII representation.
     * @param workspace  Workspace for expression.
     * @param parentSpace  Parent parse result.
     * @param baseIdentifier  Base Identifier for resolving.
     *
     * @exception  WMDocumentException  Parsing failed.
     */
    public void translate ( ElementNode node, XSDWorkspace workspace, Space parentSpace,
                            String baseIdentifier ) throws WMDocumentException {

        // Example: "a:x b:y" yields two member references; runs of spaces produce no empty tokens.
        String memberTypes  = node.getAttributeValue(null, MEMBER_TYPES);

        WmUnion union = null;
        Space localSpace = new Space();

        //--  MEMBER TYPES ATTRIBUTE
        if (memberTypes != null) {
            StringTokenizer tokenizer = new StringTokenizer(memberTypes, SEP);

            int noOfMembers = 0;
            while (tokenizer.hasMoreTokens()) {
                QName member = computeQName(tokenizer.nextToken(), node, workspace,
                                            baseIdentifier);

                // Each name is checked before it is stored, and is then stored as a DatatypeRef
                // holding only its QName.
                check (member, 1 ,node ,workspace, baseIdentifier);

                Datatype memberRef = new DatatypeRef(member);
                localSpace.put(memberRef);
                noOfMembers++;
            }
        }

        // Inline member definitions are parsed into the same localSpace, so the union covers both
        // the named and the inline members.
        super.translate(node, workspace, localSpace, baseIdentifier);

                                    //--  use local definitions
        Object[] types = localSpace.getTypes();
        if (types != null && types.length > 0) {
            Datatype[] dTypes = new Datatype[types.length];
            // WmUnion takes a Datatype array, so the untyped list of types is copied into one.
            System.arraycopy(types, 0, dTypes, 0, types.length);
            union = new WmUnion( dTypes );
        }

        // With no memberTypes and no inline members, the union gets one ur-type member.
        if (union == null) {
            Datatype[] dTypes = new Datatype[1];
            dTypes[0] = (Datatype)createURTypeDefinition(node);
            union = new WmUnion( dTypes );
        }
                                                //--  ADD type
                                                 //    to current space declaration
        parentSpace.put( union );
                                        // -- INHERITANCE --//
        parentSpace.typeHeirarchy.add(ANY_SIMPLE_TYPE);
        // Both names are added after the union is put, so the parent's hierarchy lists
        // anySimpleType before anyUnion.
        parentSpace.typeHeirarchy.add(ANY_UNION);

    }

}
