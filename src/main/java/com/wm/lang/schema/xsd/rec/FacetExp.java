/*
 * Turns one facet element into a Constraint keyed by the element's local name and stores it in the
 * workspace's shared facet table. TypeExp.generate later merges that table into a base type and
 * clears it.
 */
package com.wm.lang.schema.xsd.rec;

import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class FacetExp extends Expression {
    public FacetExp() {
        super();
    }

    public void prepare(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier) throws WMDocumentException {
        // Outside attribute-group or model-group construction, prepare does nothing and facets are
        // collected only in translate.
        if (currentWorkspace.isCreatingAttributeGroup() || currentWorkspace.isCreatingModelGroup())
            translate(node, currentWorkspace, currentSpace, baseIdentifier);
    }

    public void translate(ElementNode node, XSDWorkspace currentWorkspace, Space currentSpace, String baseIdentifier) throws WMDocumentException {
        spitOut(node, currentWorkspace);

        String facet = node.getLocalName().toString();
        String value = node.getAttributeValue(null, Expression.VALUE);
        String strFixed = node.getAttributeValue(null, Expression.FIXED);
        boolean isFixed = false;
        // Boolean parses only "true", ignoring case, as true, so "1" or "yes" leave the facet not
        // fixed.
        if (strFixed != null)
            isFixed = new Boolean(strFixed).booleanValue();

        // Each facet carries exactly one value, passed as a one-element array.
        String[] varray = new String[1];
        varray[0] = value;
        Constraint ct = Constraint.create(facet, varray, isFixed);
        currentWorkspace.facets.put(facet, ct);
    }
}
