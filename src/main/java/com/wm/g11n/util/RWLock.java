package com.wm.g11n.util;

import java.util.LinkedList;

/**
 * Classical solution for the reader/writer problem with some additional requirements.
 * Readers are blocked if some writer is waiting.
 * Writers are blocked if some reader is running or some writer is already writing.
 */
public class RWLock
{
    private int m_Readers = 0;
    private int m_ReadersWaiting = 0;
    private boolean m_bWriting = false;
    private int m_ReaderRelease = 0;
    private final LinkedList m_WritersWaiting = new LinkedList();

    /** Acquire the read lock, i.e. block until there are no writers.
     */
    public synchronized void readRequest()
    {
        if( ! m_bWriting && m_WritersWaiting.size() == 0 )
            m_Readers++;
        else
        {
            m_ReadersWaiting++;
            // Readers are counted in by writeDone before notifyAll, so a woken reader must not
            // increment m_Readers again. An interrupt does not end the wait; the interrupt
            // status is restored once the lock is held.
            int release = m_ReaderRelease;
            boolean interrupted = false;
            while( release == m_ReaderRelease )
                try {wait();} catch(InterruptedException ie) {interrupted = true;}
            if( interrupted )
                Thread.currentThread().interrupt();
        }
    }

    /** Call this if the guarded thread is done with reading.
     */
    public synchronized void readDone()
    {
        // Every readDone must match one granted readRequest, or the count goes negative and
        // writers wait forever.
        if( -- m_Readers == 0 )
            // if there is a writing thread waiting, let it wake up
            notifyWriters();
    }

    /** Acquire the write lock, i.e. block until there are no readers and
     * no writer.
     */
    public void writeRequest()
    {
        // Each writer waits on its own object, so notifyWriters can wake exactly one writer in
        // queue order.
        boolean[] lock = new boolean[1];
        // The private lock is held from before the enqueue until wait, so a notify from
        // notifyWriters cannot arrive before this writer is waiting.
        synchronized( lock )
        {
            synchronized( this )
            {
                boolean writeEnabled = (
                        m_WritersWaiting.size() == 0 &&
                        m_Readers == 0 &&
                        ! m_bWriting
                );

                if( writeEnabled )
                {
                    // write lock can be acquired immediately
                    m_bWriting = true;
                    // Returning here holds the write lock; writeDone must follow.
                    return;
                }
                // Otherwise, add to waiting queue.
                m_WritersWaiting.addLast( lock );
            }
            boolean interrupted = false;
            while( ! lock[0] )
                try { lock.wait(); } catch( InterruptedException ie )
                { interrupted = true; }
            if( interrupted )
                Thread.currentThread().interrupt();
        }
    }

    /** Call this to signal that the guarded thread is done with writing.
     */
    public synchronized void writeDone()
    {
        m_bWriting = false;
        if( m_WritersWaiting.size() > 0 )
        {
            // There are writers waiting to set values.
            // Hand off to the next.
            notifyWriters();
        }
        else if( m_ReadersWaiting > 0 )
        {
            // No writers waiting. Let the readers go.
            m_Readers += m_ReadersWaiting;
            m_ReadersWaiting = 0;
            m_ReaderRelease++;
            notifyAll();
        }
    }

    /** Let the first writer in the queue wake up.
     */
    private void notifyWriters()
    {
        if( m_WritersWaiting.size() > 0 )
        {
            // m_bWriting is set for the woken writer before it runs, so the write lock passes
            // straight from one writer to the next.
            boolean[] lock = (boolean[]) m_WritersWaiting.removeFirst();
            // Fix the write lock status to "true". This is important
            // to avoid a race condition which might let the new writer
            // and a potential reader run at the same time.
            m_bWriting = true;
            // Release the first waiting writer.
            // Note that if a reader comes at this time, it MUST block,
            // because we are not finished yet.
            synchronized( lock )
            {
                lock[0] = true;
                lock.notify();
            }
        }
    }
}
