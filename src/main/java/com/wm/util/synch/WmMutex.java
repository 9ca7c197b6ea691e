/*
 * A reentrant mutex owned by a thread: lock nests by counting, unlock releases the mutex when the
 * count reaches zero, and _waiters counts the owner plus every thread blocked in lock.
 */
package com.wm.util.synch;

import com.wm.util.LocalizedIllegalMonitorStateException;
import com.wm.util.synch.resources.SynchExceptionBundle;

/** 
  * A class providing a recursive mutex locking and unlocking.
  *
  */

public class WmMutex {

	private Thread _owner = null;
	private int _waiters = 0;
	private int _count = 0;

	public synchronized void lock() {
		if (_owner == null || !_owner.equals(Thread.currentThread())) {
			_waiters++;
			// A thread takes the lock at once only when it alone is counted; for example, A holds
			// the lock (1), B arrives (2) and waits until A's final unlock sets _owner to null.
			while (_waiters > 1) {
				try { wait(); } 
				catch (InterruptedException e) { continue; }
				// woken by unlock's notify: ownership passes to this waiter once no thread owns it.
				if (_owner == null) break;
			}
			_count = 1;
			_owner = Thread.currentThread();
		} else {
			_count++;
		}
    }
	
	public synchronized void unlock() {
		if (_owner != null && _owner.equals(Thread.currentThread())) {
			_count--;
			if (_count > 0) return;
			if (_waiters > 0) {
				notify();
			}
			_owner = null;
			_count = 0;
			_waiters--;
		} else {
			throw new LocalizedIllegalMonitorStateException(SynchExceptionBundle.class, SynchExceptionBundle.MUTEX, "");
		}
    }

    public synchronized boolean isAcquired(){
        if ((_owner != null) && (_owner.equals(Thread.currentThread())) && (_waiters != 0))
            return true;
        else return false;
    }
}
