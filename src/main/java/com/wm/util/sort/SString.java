/*
 * Wraps one string for QuickSort and orders it by String.compareTo.
 */
package com.wm.util.sort;

/**
 * A string that QuickSort can order.
 */
public class SString implements Sortable
{
    private final String value;

    public SString(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * The column is ignored and other must be an SString or the cast throws; a null value throws
     * too, and reverse only flips the sign.
     */
    public int compare(Sortable other, boolean reverse, int column)
    {
        int c = value.compareTo(((SString) other).value);
        return reverse ? -c : c;
    }
}
