package com.wm.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Hashtable wrapper lets you create hash entries that
 * disappear after they have not been touched for a timeout.  You just
 * put and get as you would a normal hash, but with a constructor
 * that takes a timeout value.
 */

public class TimedHash implements Runnable {

	private Cron cron;
	private Hashtable hash;
	private long timeout;
	private CronJob job;

	/**
	 * long timeout in millis between last touch and oblivion
	 */

	public TimedHash(Cron cron, long timeout) {
		this(cron, timeout, 11);
	}

	/**
	 * timeout in millis, initial size
	 */

	public TimedHash(Cron cron, long timeout, int size) {
		this.cron = cron;
		this.hash = new Hashtable(size);
		this.timeout = timeout;
		// Runs once a minute, so an entry can stay for up to about one minute longer than the
		// timeout.
		job = new CronJob("Timed Hash", this, 0 // start now
				, 60000 // about once a minute
		);
		cron.scheduleTask(job);
	}

	/**
	 * Get an object from the hash
	 */
	public synchronized Object get(Object key) {
		wrapper w = (wrapper) hash.get(key);
		if (w != null) {
			// A read counts as a touch and restarts the entry's timeout.
			return w.touch();
		}
		return null;
	}

	/**
	 * Put an object into the hash
	 */
	public synchronized Object put(Object key, Object value) {
		wrapper w = (wrapper) hash.get(key);
		if (w == null) {
			// Stores the value wrapped, so the return value of put here is a previous wrapper
			// (always null on this path), not a user value. An existing entry keeps its wrapper
			// and only its value and touch time change.
			return hash.put(key, new wrapper(key, value));
		}
		return w.set(value);
	}

	/**
	 * Remove an object from the hash
	 */
	public synchronized void remove(Object key) {
		hash.remove(key);
	}

	/**
	 * Stop the hash
	 */
	public void stopHash() {
		cron.cancelTask(job);
	}

	/**
	 * Get the size of the hash
	 */
	public int size() {
		return hash.size();
	}

	/* called in a background thread to expire the objects */
	public void run() {
		long now = System.currentTimeMillis();

		wrapper v;
		Object k;

		// Holding the lock while scanning keeps get and put from touching entries mid-scan.
		// Hashtable's key Enumeration does not fail when entries are removed during iteration.
		synchronized (this) {
			for (Enumeration e = hash.keys(); e.hasMoreElements();) {
				k = e.nextElement();
				v = (wrapper) hash.get(k);
				if (v.expire(now, timeout)) {
					remove(k);
				}
			}
		}
	}

	class wrapper implements Runnable {
		long touched; // system time last touched
		Object key, value;

		wrapper(Object key, Object value) {
			this.key = key;
			this.value = value;
			touch();
		}

		Object touch() {
			touched = System.currentTimeMillis();
			return value;
		}

		Object set(Object newval) {
			Object old = value;
			value = newval;
			touch();
			return old;
		}

		/* expire the wrapper with the given now and timeout */
		public boolean expire(long now, long timeout) {
			// Compares elapsed time strictly, so an entry exactly timeout milliseconds old is kept
			// until the next pass.
			if (now - touched > timeout) {
				return true;
			}
			return false;
		}

		/* cron task to expire the wrapped object */
		public void run() {
			remove(key);
		}
	}
}
