package com.wm.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A pool of SimpleDateFormat instances of one pattern, since one instance can't be shared
 * between threads.
 */
public class SimpleDateFormatPool
{
    private final String pattern;
    private final ArrayList free = new ArrayList();

    public SimpleDateFormatPool(String pattern)
    {
        this.pattern = pattern;
    }

    public synchronized SimpleDateFormat getInstance()
    {
        if (free.isEmpty())
            return new SimpleDateFormat(pattern);
        // Taking the last instance avoids shifting the list.
        return (SimpleDateFormat) free.remove(free.size() - 1);
    }

    public synchronized void returnInstance(SimpleDateFormat f)
    {
        // Null is ignored; instances are handed out again as they are, so callers must not leave
        // them changed.
        if (f != null)
            free.add(f);
    }
}
