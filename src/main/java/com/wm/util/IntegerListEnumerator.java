/*
 * Enumerates an IntegerList by position, boxing each value. Size is read on every call, so a grown
 * list is followed. Reading past the end throws NoSuchElementException.
 */
package com.wm.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks the elements of a IntegerList in order.
 */
public class IntegerListEnumerator implements Enumeration
{
    private final IntegerList list;
    private int index;

    public IntegerListEnumerator(IntegerList list)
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
        return Integer.valueOf(list.integerAt(index++));
    }
}
