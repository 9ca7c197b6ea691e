/*
 * Enumerates a BooleanList by position, boxing each value. Size is read on every call, so elements
 * added during the walk are reached. Reading past the end throws NoSuchElementException.
 */
package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the elements of a BooleanList in order.
 */
public class BooleanListEnumerator implements Enumeration
{
    private final BooleanList list;
    private int index;

    public BooleanListEnumerator(BooleanList list)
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
        return Boolean.valueOf(list.booleanAt(index++));
    }
}
