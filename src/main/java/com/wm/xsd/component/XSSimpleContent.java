/*
 * Content model of a type that has simple content: it wraps one XSSimpleType plus an attribute
 * list inherited from XSContentType, starting empty. As a graph node its children are the simple
 * type first, then each attribute declaration in the order getAttributeDeclarations returns them.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

public class XSSimpleContent extends XSContentType
{
    XSSimpleContent(XSSimpleType simpleType)
    {
        _simpleType = simpleType;
        _attributes = new ArrayList();
    }

    public XSSimpleType getSimpleType()
    {
        return _simpleType;
    }

    public boolean isComplexContent()
    {
        return false;
    }

    public XSNode[] edges()
    {
        List c = new ArrayList();

        c.add(_simpleType);

        XSAttribute[] attributeDeclarations = getAttributeDeclarations();

        for(int i = 0; i < attributeDeclarations.length; i++)
        {
            c.add(attributeDeclarations[i]);
        }

        XSNode[] edges = new XSNode[c.size()];
        c.toArray(edges);
        return edges;
    }
    private XSSimpleType _simpleType;
}
