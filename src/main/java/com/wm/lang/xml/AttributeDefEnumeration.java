/*
 * Walks a linked chain of attribute definitions from the one given, following getNext until it
 * reaches null; a null start gives an empty enumeration.
 */
package com.wm.lang.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates a chain of attribute definitions.
 */
class AttributeDefEnumeration implements Enumeration
{
    AttributeDef current;

    AttributeDefEnumeration(AttributeDef first)
    {
        current = first;
    }

    public boolean hasMoreElements()
    {
        return current != null;
    }

    public Object nextElement()
    {
        if (current == null)
            throw new NoSuchElementException();
        AttributeDef def = current;
        current = current.getNext();
        return def;
    }
}
