/*
 * A FIFO queue of objects shared between threads, built on a singly linked list with head and tail
 * pointers plus a free list of recycled Element nodes. Producers call enq, which sleeps in 5 ms
 * steps while the length is at the limit set by setMax, then appends under the monitor and
 * notifies only when a consumer is waiting. Consumers call deq, which may block on the monitor; a
 * dequeued node goes back to the free list while that list holds fewer than 1024 nodes.
 */
package com.wm.util.sync;

public class SimpleQueue {

    private int _waiters = 0;
    private Element _firstQ;
    private Element _lastQ;
    private int _sizeQ;
    private int _maxQ;
    private Element _firstFree;
    private int _sizeFree;
    private int _maxFree;

    public SimpleQueue() {
	_firstQ = null;
	_lastQ = null;
	_sizeQ = 0;
	_maxQ = Integer.MAX_VALUE;

	_firstFree = null;
	_sizeFree = 0;
	_maxFree = 1024;
    }
    public SimpleQueue(int free) {
	this();
	// Preloads free nodes so that early enqueues reuse them instead of allocating new ones.
	while (free-- > 0) {
	    Element r = new Element(null);
	    r.next = _firstFree;
	    _firstFree = r;
	}
    }
	
    public void enq(Object o) {
	// poor man's flow control.
	while (_sizeQ >= _maxQ) {
	    try { Thread.sleep(5); } catch (InterruptedException e) { }
	}
	synchronized (this) {
	    Element r;
	    if (_firstFree != null) {
		r = _firstFree;
		_firstFree = r.next;
		r.entry = o;
		r.next = null;
		_sizeFree--;
	    } else {
		r = new Element(o);
	    }
	    if (_firstQ == null) {
		_firstQ = r;
		_lastQ = r;
	    } else {
		Element r1 = _lastQ;
		r1.next = r;
		_lastQ = r;
	    }
	    _sizeQ++;
	    // _waiters counts threads blocked in deq, so notify is skipped when no consumer is
	    // waiting.
	    if (_waiters > 0) {
		notify();
	    }
	}
    }

    /**
     * A timeout of 0 is passed to wait, which then waits with no time limit.
     */
    public synchronized Object deq() { return deq(0); }
    public synchronized Object deq(long timeout) {
	Object o = null;
	for (;;) { // wait loop.
	    if (_firstQ != null) {
		Element r = _firstQ;
		_firstQ = r.next;
		if (_lastQ == r) {
		    _lastQ = null;
		}
		_sizeQ--;

		// remember the element.
		o = r.entry;
		// Return the element to the free list.
		if (_sizeFree < _maxFree) {
		    Element r1 = _firstFree;
		    r.entry = null;
		    r.next = r1;
		    _firstFree = r;
		    _sizeFree++;
		}
		break; // from wait loop.
	    } // else empty.

	    // A timeout of -1 returns null at once on an empty queue; any other timeout waits once,
	    // then returns null if the queue is still empty, even after an interrupt or an early wake.
	    if (timeout == -1) { // no-wait
		break;
	    }
	    _waiters++;
	    try { 
		wait(timeout);
	    } catch (InterruptedException e) {
	    }
	    _waiters--;
	    if (_firstQ == null) { 
		// timed out or woke up with nothing queued.
		break; 
	    }
	}
	return o; // null if nothing was dequeued.
    }

    public boolean isEmpty() {
	return (_firstQ == null);
    }

    public int length() {
	return _sizeQ;
    }
    public void setMax(int i) {
	_maxQ = i;
    }

    // internal structure used to maintain the queue.
    class Element {
	Object      entry;
	Element    next;

	Element(Object o) {
	    entry = o;
	    next = null;
	}
    }

    public static void main(String args[]) {
	int cnt = 0;
	int loop = 1000;

	// Test driver: a daemon consumer drains the queue while main enqueues 1000 Integers against a
	// limit of 100, then spins until the queue is empty.
	SimpleQueue queue = new SimpleQueue(50);
	queue.setMax(100);

	// Queue up the first two before starting the TestThread.
	System.out.println("enq()="+cnt);queue.enq(new Integer(cnt++));
	System.out.println("enq()="+cnt);queue.enq(new Integer(cnt++));

	Thread thread = new Thread(new TestThread(queue),"TestThread");
	thread.setDaemon(true);
	thread.start();
	System.out.println("thread started");

	while (cnt < loop) {
	    System.out.println("enq()="+cnt);queue.enq(new Integer(cnt++));
	}

	// wait for the queue to drain.
	while (!queue.isEmpty()) {
	    Thread.yield();
	}
    }
    static class TestThread implements Runnable {
	SimpleQueue queue;
	TestThread(SimpleQueue q) { queue = q; }

	public void run() {
	    System.out.println("TestThread: start");
	    for (;;) { // endless consumer loop.
		Object o = queue.deq();
		System.out.println("deq()="+o);
		Thread.yield();
	    }
	}
    }
};
