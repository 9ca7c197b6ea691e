/*
 * Keeps two synchronized maps, name to number and number to name, which addInt fills together.
 * Lookups return the caller's default when a key is absent.
 */
package com.wm.util;

import java.util.HashMap;

/**
 * A two-way map between names and numbers.
 */
public class IntEnum
{
    private final HashMap byName;
    private final HashMap byInt;

    public IntEnum(int size)
    {
        byName = new HashMap(size * 2 + 1);
        byInt = new HashMap(size * 2 + 1);
    }

    public synchronized void addInt(String name, int value)
    {
        Integer i = Integer.valueOf(value);
        // Re-adding a name replaces only the pairs it touches: after addInt("a",1) and
        // addInt("a",2), getString(1) still returns "a".
        byName.put(name, i);
        byInt.put(i, name);
    }

    public synchronized int getInt(String name, int dflt)
    {
        Integer i = (Integer) byName.get(name);
        return i == null ? dflt : i.intValue();
    }

    public synchronized String getString(int value, String dflt)
    {
        String s = (String) byInt.get(Integer.valueOf(value));
        return s == null ? dflt : s;
    }
}
