package com.wm.lang.wsdl.compiler;

import com.wm.lang.xml.ElementNode;
import com.wm.util.QName;

/**
 * A named top-level WSDL element found by the first pass, translated by the second.
 */
public class SymbolComponent
{
    private QName _qname;
    private ElementNode _node;

    /**
     * Instances are made only through create. Neither argument is checked for null.
     */
    private SymbolComponent(QName qname, ElementNode node)
    {
        _qname = qname;
        _node = node;
    }

    public static SymbolComponent create(QName qname, ElementNode node)
    {
        return new SymbolComponent(qname, node);
    }

    public QName getQName()
    {
        // The qualified name the first pass found for the element returned by getElementNode.
        return _qname;
    }

    public ElementNode getElementNode()
    {
        return _node;
    }
}
