/*
 * Enumerates the elements of a List by index, starting at 0. The index only grows, so each
 * instance can be walked once, and reading past the end throws NoSuchElementException.
 */
package com.wm.lang.xml;

import com.wm.util.List;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the element definitions of a DTD in declaration order.
 */
class ElementDefEnumeration implements Enumeration
{
    List list;
    int index;

    ElementDefEnumeration(List list)
    {
        this.list = list;
    }

    public boolean hasMoreElements()
    {
        return index < list.size();
    }

    public Object nextElement()
    {
        if (index >= list.size())
            throw new NoSuchElementException();
        return list.elementAt(index++);
    }
}
