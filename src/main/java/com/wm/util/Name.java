/*
 * Interns strings as Name objects in a static HashMap, so create returns one shared instance for
 * each distinct string and the reference check in equals usually decides the result. The hash code
 * is cached when the object is built.
 */
package com.wm.util;

import java.util.HashMap;

/**
 * Interned name; equal strings share one instance.
 */

final
public class Name
{
    private String s;
    private int hash;
    private static final HashMap
        names = new HashMap(2003, (float)0.75); // locking: static sync's

    Name(String s)
    {
        this.s = s;
        this.hash = s.hashCode();
    }

    static
    public Name create(String s)
    {
        if (s == null)
            return(null);
        // Locking the map makes lookup and insert one step, so two threads creating the same
        // string get the same instance.
        synchronized (names)
        {
            Name n = (Name) names.get(s);
            if (n == null)
            {
                n = new Name(s);
                names.put(s, n);
            }
            return(n);
        }
    }

    public int hashCode()
    {
        return(this.hash);
    }

    public String toString()
    {
        return(this.s);
    }

    final
    public boolean equals(Object that)
    {
        return(equals(that, true));
    }

    final
    public boolean equals(Object that, boolean useCase)
    {
        if (this == that)
            return(true);

        if (that == null ||
            this.getClass() != that.getClass())
            return(false);

        // Case-insensitive matching still pairs with a case-sensitive hashCode, so names equal
        // this way can hash differently.
        if (useCase)
            return(this.s.equals(((Name) that).s));

        return(this.s.equalsIgnoreCase(((Name) that).s));
    }
}
