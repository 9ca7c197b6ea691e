/*
 * Holds a namespace package's stored Values and the name read from them at construction. Equality,
 * hash code and sort order all go by that name alone, so two instances with the same name act as
 * the same key.
 */
package com.wm.lang.ns;

import com.wm.util.Values;
import com.wm.util.sort.Sortable;

/**
 * A package of a namespace: the unit that holds nodes, known by its name.
 */
public class NSPackage implements Sortable
{
    public static final String KEY_PKG_NAME = "pkg_name";

    protected String name;
    protected Values values;

    protected NSPackage(Values values)
    {
        this.values = values;
        // A null values leaves the name null rather than failing.
        this.name = (values != null) ? values.getString(KEY_PKG_NAME) : null;
    }

    public String getName()
    {
        return name;
    }

    public Values getValues()
    {
        return values;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof NSPackage))
            return false;
        String n = ((NSPackage)o).getName();
        return (name == null) ? n == null : name.equals(n);
    }

    public int hashCode()
    {
        return (name == null) ? 0 : name.hashCode();
    }

    public int compare(Sortable other, boolean reverse, int column)
    {
        // Null names sort as "", so they come before any named package; column is ignored and
        // reverse just negates the result.
        String a = (name == null) ? "" : name;
        String b = (((NSPackage)other).name == null) ? "" : ((NSPackage)other).name;
        int c = a.compareTo(b);
        return reverse ? -c : c;
    }

    public String toString()
    {
        return name;
    }
}
