package com.wm.util.synch;

import com.wm.util.LocalizedIllegalMonitorStateException;
import com.wm.util.synch.resources.SynchExceptionBundle;

/** 
  * A class providing basic mutex locking and unlocking.
  *
  */

public class Mutex
{
/**
  * Uses the monitor for the Mutex to block until it is
  * acquired.
  *
  */

public synchronized void lock() { 
	// Not reentrant: a thread that calls lock twice blocks on itself.
	while (owner != null) {
	    try { wait(); } catch (InterruptedException e) {}
	}
	owner = Thread.currentThread();
    }

/**
  * Releases the lock on the Mutex.
  *
  */

public synchronized void unlock() {
        // Only the thread that locked may unlock; anything else throws.
        if (owner == null || !owner.equals(Thread.currentThread()))
            throw new LocalizedIllegalMonitorStateException(SynchExceptionBundle.class, SynchExceptionBundle.MUTEX, ""); 

	owner = null;
	// Wakes one waiter, which then rechecks owner in its loop.
	notify();
    }

public synchronized boolean attempt(long msecs) {
	if (owner == null) 
	{
	    owner = Thread.currentThread();
	    return true;
	} 
	else if (msecs <= 0) 
	    return false;

	long waitTime = msecs;
	long start = System.currentTimeMillis();
	for (;;) 
	{
	    // Each wakeup recomputes the remaining time, so the total wait stays near msecs.
	    try { wait(waitTime); } catch (InterruptedException e) {}
	    if (owner == null) 
	    {
		owner = Thread.currentThread();
		return true;
	    }
	    waitTime = msecs - (System.currentTimeMillis() - start);
	    if (waitTime <= 0) return false;
	}
    }

private Thread owner;
}
