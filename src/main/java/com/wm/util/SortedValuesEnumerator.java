/*
 * Hands out a sorted copy of the given keys one at a time, so the caller's array keeps its order;
 * a null array gives a walk with no elements.
 */
package com.wm.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks a set of keys in sorted order.
 */
public class SortedValuesEnumerator implements Enumeration
{
    private final String[] keys;
    private int index;

    public SortedValuesEnumerator(String[] keys)
    {
        this.keys = keys == null ? new String[0] : keys.clone();
        Arrays.sort(this.keys);
    }

    public boolean hasMoreElements()
    {
        return index < keys.length;
    }

    public Object nextElement()
    {
        if (index >= keys.length)
            throw new NoSuchElementException();
        // The index only grows, so each key is returned once and a walk can't be restarted.
        return keys[index++];
    }
}
