/*
 * Enumerates a List by position, returning elements as stored. Size is rechecked on every call.
 * Reading past the end throws NoSuchElementException.
 */
package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the elements of a List in order.
 */
public class ListEnumerator implements Enumeration
{
    private final List list;
    private int index;

    public ListEnumerator(List list)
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
        return (list.elementAt(index++));
    }
}
