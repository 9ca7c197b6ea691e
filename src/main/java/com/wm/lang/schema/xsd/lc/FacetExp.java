/*
 * Records a facet by storing the element's value attribute in the workspace's shared facets map,
 * keyed by the element's local name, for later steps to read. prepare runs translate only while an
 * attribute group or model group is being built. A missing value attribute is passed to the map as
 * null.
 */
package com.wm.lang.schema.xsd.lc;

import com.wm.lang.schema.xsd.Expression;
import com.wm.lang.schema.xsd.Space;
import com.wm.lang.schema.xsd.XSDWorkspace;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;

public class FacetExp extends Expression
{

    public void prepare(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        if (workspace.isCreatingAttributeGroup() || workspace.isCreatingModelGroup())
        {
            translate(node, workspace, parentSpace, baseIdentifier);
        }
    }

    public void translate(
        ElementNode node,
        XSDWorkspace workspace,
        Space parentSpace,
        String baseIdentifier)
        throws WMDocumentException
    {
        spitOut(node, workspace);

        String facet = node.getLocalName().toString();
        String value = node.getAttributeValue(null, VALUE);

        workspace.facets.put(facet, value);
    }
}
