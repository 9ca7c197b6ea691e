/*
 * Enumerates a FastHash bucket array from the last bucket to the first, following each bucket's
 * chain through next. The keys flag picks whether the key or the value is returned.
 * hasMoreElements does all the advancing and may be called repeatedly without skipping entries.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.util.Enumeration;

/**
 * Walks the entries of a FastHash table, yielding keys or values.
 */
class FastHashEnumerator implements Enumeration
{
    private final FastHashEntry[] table;
    private final boolean keys;
    private int index;
    private FastHashEntry entry;

    FastHashEnumerator(FastHashEntry[] table, boolean keys)
    {
        this.table = table;
        this.keys = keys;
        this.index = table.length;
    }

    public boolean hasMoreElements()
    {
        // Skips empty buckets; once index reaches 0 with no entry pending, the walk is over.
        while (entry == null && index > 0)
            entry = table[--index];
        return entry != null;
    }

    public Object nextElement()
    {
        if (hasMoreElements())
        {
            FastHashEntry e = entry;
            entry = e.next;
            return keys ? e.key : e.value;
        }
        // Reached only after every bucket and chain is used up.
        throw new LocalizedNoSuchElementException(UtilExceptionBundle.class,
            UtilExceptionBundle.FASHHASH_NOSUCHELEMENT, "");
    }
}
