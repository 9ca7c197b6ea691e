/*
 * Stands for a type known only by its QName. It reports itself as a reference and as terminal, and
 * edges() throws UnsupportedOperationException.
 */
package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

public class XSTypeReference extends XSTypeDefinition
{
    XSTypeReference(QName qName)
    {
        super(qName);
    }

    public boolean isReference()
    {
        return true;
    }

    public boolean isTerminal()
    {
        return true;
    }

    public XSNode[] edges()
    {
        throw new UnsupportedOperationException();
    }
}
