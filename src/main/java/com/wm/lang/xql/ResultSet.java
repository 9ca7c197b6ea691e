package com.wm.lang.xql;

/**
 * An ordered list of values, each with its position: the document-order
 * key of the node it came from.
 */
final class ResultSet
{
    /**
     * values and positions are parallel arrays. Only the first size slots are in use, and index k
     * of one belongs with index k of the other.
     */
    Object[] values;
    int[] positions;
    int size;

    ResultSet()
    {
        this(8);
    }

    ResultSet(int capacity)
    {
        values = new Object[capacity];
        positions = new int[capacity];
    }

    void addValue(Object value, int position)
    {
        // Capacity doubles, with 8 as the floor, so a set made with capacity 0 still grows: 0 to
        // 8, then 8 to 16.
        if (size == values.length) {
            int capacity = Math.max(8, size * 2);
            Object[] v = new Object[capacity];
            int[] p = new int[capacity];
            System.arraycopy(values, 0, v, 0, size);
            System.arraycopy(positions, 0, p, 0, size);
            values = v;
            positions = p;
        }
        values[size] = value;
        positions[size] = position;
        size++;
    }

    /** Adds the pair at index i of another set; an index past its end adds nothing. */
    void addValue(ResultSet source, int i)
    {
        if (i >= 0 && i < source.size)
            addValue(source.values[i], source.positions[i]);
    }

    void addValues(ResultSet source)
    {
        for (int i = 0; i < source.size; i++)
            addValue(source.values[i], source.positions[i]);
    }

    int getSize()
    {
        return size;
    }

    Object getValue(int i)
    {
        // An index at or past size gives null instead of reading a slot left over beyond size.
        return (i < size) ? values[i] : null;
    }

    /** The position of value i, or -1 when there is none. */
    int getPosition(int i)
    {
        return (i < size) ? positions[i] : -1;
    }

    void clear()
    {
        // Nulls the used slots so dropped values are no longer referenced; both arrays keep their
        // capacity.
        for (int i = 0; i < size; i++)
            values[i] = null;
        size = 0;
    }

    /**
     * Merges two sets, each in position order, into a new set in position
     * order, keeping every value.
     */
    static ResultSet mergeKeepDups(ResultSet a, ResultSet b)
    {
        return merge(a, b, false);
    }

    /**
     * Merges two sets, each in position order, into a new set in position
     * order, dropping a value of b that a already holds at the same
     * position. Attributes share their element's position, so values at
     * one position are told apart by identity; usePositionDups marks such
     * sets, and the rule serves both kinds.
     */
    static ResultSet mergeRemoveDups(ResultSet a, ResultSet b, boolean usePositionDups)
    {
        return merge(a, b, true);
    }

    static ResultSet merge(ResultSet a, ResultSet b, boolean removeDups)
    {
        // a.size + b.size slots hold every value, so the merge never has to regrow.
        ResultSet r = new ResultSet(a.size + b.size);
        int i = 0;
        int j = 0;
        while (i < a.size || j < b.size) {
            // The <= puts a's values first on equal positions, so at one position a's values come
            // before b's.
            if (j >= b.size || (i < a.size && a.positions[i] <= b.positions[j])) {
                r.addValue(a.values[i], a.positions[i]);
                i++;
            }
            else {
                // A value of b is skipped when holds finds it among the values already at that
                // position in r.
                if (!removeDups || !r.holds(b.values[j], b.positions[j]))
                    r.addValue(b.values[j], b.positions[j]);
                j++;
            }
        }
        if (removeDups) {
            // a's values that follow an equal position of b were added after it
            ResultSet d = new ResultSet(r.size);
            // Keeps only the first occurrence of each value per position, which also drops repeats
            // that came from a alone.
            for (int k = 0; k < r.size; k++)
                if (!d.holds(r.values[k], r.positions[k]))
                    d.addValue(r.values[k], r.positions[k]);
            r = d;
        }
        return r;
    }

    /** Whether the trailing values at the given position include this object. */
    boolean holds(Object value, int position)
    {
        // Scans back only while the position matches, so the set must be in position order for all
        // values at one position to be at its end.
        for (int k = size - 1; k >= 0 && positions[k] == position; k--)
            if (values[k] == value || (value != null && !(value instanceof com.wm.lang.xml.Node)
                                       && !(value instanceof com.wm.data.IData) && value.equals(values[k])))
                return true;
        return false;
    }
}
