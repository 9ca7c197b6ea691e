package com.wm.util.sync;

import com.wm.txn.ITransaction;
import com.wm.util.BasisRuntimeException;

/**
 * A reentrant mutex owned by a transaction rather than by a thread.
 */
public class TxnMutex {

    private ITransaction _owner = null;

    private int _waiters = 0;

    private int _count = 0;
	
	private boolean debug = false;

    private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";
    
    /**
	 * used with mutex debugging tracing 
	 */
    boolean DebugOn(){
    	return this.debug;
    }
    
    /**
	 * used with mutex debugging tracing 
	 */
    void log(String msg){
    	System.out.println(Thread.currentThread().getName()+"("+hashCode()+"): "+msg);    	
    }    
    
    /** Attempts to acquire the mutex within the timeout period given.
      *
      * @return true if successful; else false
      *
      * @param msecs the maximum time in milliseconds to wait for the lock;
      * a value of 0 means don't wait.
      *
      */
    public synchronized boolean attempt(ITransaction txn, long msecs) {
		// A free mutex is refused while others wait, so attempt never takes the lock ahead of
		// queued transactions.
		if (!isOwned() && _waiters == 0) {
	    lock(txn);
	    return true;
		} else if (msecs <= 0) {
	    return false;
	 	}
		long waitTime = msecs;
		long start = System.currentTimeMillis();
		for (;;) {
	    try { wait(waitTime); } catch (InterruptedException e) {}
	    if (!isOwned() && _waiters == 0) {
				lock(txn);
				return true;
			}
	    // Wakeups from other releases restart the wait only for the time that is left.
	    waitTime = msecs - (System.currentTimeMillis() - start);
	    if (waitTime <= 0) return false;
		}
    }

    public synchronized void lock(ITransaction txn) {
		if (_owner == null || _owner != txn) {
			_waiters++;
			// With no owner and no one else waiting, _waiters becomes 1 and the lock is taken at
			// once; otherwise this transaction waits for unlock's notifyAll.
			while (_waiters > 1) {
				try {
					if (DebugOn()) 
						log("mutex: [c="+_count+" w="+_waiters+"] lock for txn="+txn+", waiting for owning txn="+_owner+" to release lock");						
					wait();
				} catch (InterruptedException e) {
					continue;
				}
				// woken by unlock's notifyAll: ownership passes to this waiter once no transaction owns it.
				if (_owner == null) break;
			}
			_count = 1;
			_owner = txn;
		} else {
			_count++;
		}
		 if (DebugOn())
		 	log("mutex: [c="+_count+"] lock granted to txn="+txn);
    }
	
    public synchronized void unlock(ITransaction txn) {
		if (_owner != null && _owner == txn) {
			_count--;
			if (_count > 0) return;
		
			if (_waiters > 0) {
				notifyAll();
			}
			if (DebugOn())
				log("mutex: [c="+_count+" w="+_waiters+"] unlock releasing lock held by txn="+_owner);					
			_owner = null;
			_count = 0;
			// The owner's own count in _waiters is dropped here, so the first woken waiter leaves with
			// _waiters > 1 still possible but proceeds through the break.
			_waiters--;
		} else {
 			// Unlocking from a transaction that does not own the mutex is an error, even when the
 			// mutex is free.
 			throw new BasisRuntimeException("BAC.0008.0030", COREBUNDLE, new String[]{"transaction"});
		}
    }

  public synchronized boolean isAcquired(ITransaction txn){
    // Ownership is tracked in _waiters as well, so a held lock has _waiters of at least 1.
    if ((_owner != null) && (_owner == txn) && (_waiters != 0))
      return true;
    else return false;
  }

	/*
	 *determine if the mutex is owned
	 *@return true if owned by any transaction.
	 */
	public synchronized boolean isOwned() {
		return (_owner != null);
	}
	
	public synchronized ITransaction getOwner(){
		return _owner;
	}
}
