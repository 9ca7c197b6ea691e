/*
 * Keeps its whole state under the object's monitor: readers counts the read locks held, writer
 * records the thread holding the write lock, and writersWaiting counts threads blocked in
 * getForWrite. Every release wakes all waiters, and each checks its condition again.
 */
package com.wm.util.synch;

/**
 * Many readers or one writer at a time; a waiting writer keeps new readers out.
 * release() gives up whichever of the two the calling thread holds.
 */
public class ReadWriteLock
{
    private int readers;
    private Thread writer;
    private int writersWaiting;

    public ReadWriteLock()
    {
    }

    public synchronized void getForRead()
    {
        boolean interrupted = false;
        // Counting waiting writers keeps new readers out, so a steady run of readers cannot hold a
        // writer off for good.
        while (writer != null || writersWaiting > 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                // An interrupt doesn't end the wait; the flag is set again once the lock is taken.
                interrupted = true;
            }
        }
        readers++;
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public synchronized void getForWrite()
    {
        boolean interrupted = false;
        writersWaiting++;
        while (writer != null || readers > 0)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                interrupted = true;
            }
        }
        writersWaiting--;
        writer = Thread.currentThread();
        if (interrupted)
            Thread.currentThread().interrupt();
    }

    public synchronized void release()
    {
        // Readers aren't tracked by thread, so a call from any thread other than the writer counts
        // as giving up one read lock.
        if (writer == Thread.currentThread())
            writer = null;
        else if (readers > 0)
            readers--;
        notifyAll();
    }
}
