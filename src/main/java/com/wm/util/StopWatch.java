package com.wm.util;

/**
 * Adds up the time between start and stop calls, in milliseconds.
 */
public class StopWatch
{
    private long total;
    /**
     * -1 marks a stopped watch; any other value is the start time.
     */
    private long started = -1;

    public synchronized void start()
    {
        // Starting a running watch keeps its first start time.
        if (started < 0)
            started = System.currentTimeMillis();
    }

    public synchronized void stop()
    {
        if (started >= 0)
        {
            total += System.currentTimeMillis() - started;
            started = -1;
        }
    }

    /** Drops the time added up so far; a running watch keeps running from now. */
    public synchronized void reset()
    {
        total = 0;
        if (started >= 0)
            started = System.currentTimeMillis();
    }

    /** Stops the watch and drops the time added up. */
    public synchronized void clear()
    {
        total = 0;
        started = -1;
    }

    public synchronized long getDuration()
    {
        // A running watch counts the time since its start without being stopped.
        return started < 0 ? total : total + System.currentTimeMillis() - started;
    }
}
