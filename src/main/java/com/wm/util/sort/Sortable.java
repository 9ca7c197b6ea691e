package com.wm.util.sort;

/**
 * An object that QuickSort can order. compare gives a negative number, zero or a positive
 * number as this object sorts before, with or after the other (the other way round when
 * reverse is set); column picks the field compared.
 */
public interface Sortable
{
    /**
     * SString, for example, negates its result for reverse and ignores column.
     */
    public int compare(Sortable other, boolean reverse, int column);
}
