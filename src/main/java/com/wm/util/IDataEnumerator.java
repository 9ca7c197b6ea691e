/*
 * Adapts an IDataCursor to Enumeration. hasMoreElements moves the cursor at most once per element
 * and caches the answer. nextElement clears that cache and asks the subclass to read the entry
 * just reached.
 */
package com.wm.util;

import com.wm.data.IDataCursor;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Walks an IDataCursor from its current position; subclasses tell what each element yields.
 */
public abstract class IDataEnumerator implements Enumeration
{
    private final IDataCursor cursor;
    private boolean fetched;
    private boolean more;

    protected IDataEnumerator(IDataCursor cursor)
    {
        this.cursor = cursor;
    }

    public abstract Object getValue(IDataCursor cursor);

    public boolean hasMoreElements()
    {
        if (!fetched)
        {
            more = cursor.next();
            fetched = true;
        }
        return more;
    }

    public Object nextElement()
    {
        if (!hasMoreElements())
            throw new NoSuchElementException();
        // Cleared before getValue, so the following hasMoreElements advances the cursor again.
        fetched = false;
        return getValue(cursor);
    }
}
